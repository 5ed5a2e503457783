/*
 * Bundles the Intent to launch with the callback meant for its result;
 * BaseResultContract.createIntent reads both when the request is launched.
 */
package com.garvitor.utils;

import android.content.Intent;

//自定义输入泛型
public class ActivityRequest {
  //跳转的intent
  private Intent intent;
  //返回接口
  private ActivityResult.LauncherActivityCallBack callBack;

  public ActivityRequest(Intent intent, ActivityResult.LauncherActivityCallBack callBack) {
    this.intent = intent;
    this.callBack = callBack;
  }

  public Intent getIntent() {
    return intent;
  }


  public ActivityResult.LauncherActivityCallBack getCallBack() {
    return callBack;
  }
}
