/*
 * Mutable carrier for a launched activity's result code and returned Intent, plus the callback
 * that should receive them; BaseResultContract.parseResult fills all three.
 */
package com.garvitor.utils;

import android.content.Intent;

//自定义返回的泛型
public class ActivityResult {
  private int resultCode;//result
  private Intent intent;
  private LauncherActivityCallBack callBack;//回调接口对象

  /**
   * Receives the raw result code and the returned Intent, which can be null when the launched
   * activity set no data.
   */
  public interface LauncherActivityCallBack {
    void callBack(int resultCode, Intent data);
  }

  public int getResultCode() {
    return resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public LauncherActivityCallBack getCallBack() {
    return callBack;
  }

  public void setCallBack(LauncherActivityCallBack callBack) {
    this.callBack = callBack;
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  public Intent getIntent() {
    return intent;
  }
}
