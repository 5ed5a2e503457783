/*
 * Adapts ActivityRequest and ActivityResult to the AndroidX activity-result API. createIntent
 * unpacks the request and remembers its callback in a field. parseResult later wraps the result
 * code and Intent together with that remembered callback. Each launch therefore replaces the
 * callback of any earlier launch on the same instance.
 */
package com.garvitor.utils;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

public class BaseResultContract extends ActivityResultContract<ActivityRequest, ActivityResult> {

  private ActivityResult.LauncherActivityCallBack callBack;

  public BaseResultContract() {
  }

  /**
   * 用于构建Intent，该方法的参数input就是调用launch时传入的ActivityRequest
   *
   * @param context 上下文
   * @param input   自定义的输入
   * @return Intent
   */
  @NonNull
  @Override
  public Intent createIntent(@NonNull Context context, ActivityRequest input) {
    //获取回调监听
    callBack = input.getCallBack();
    //启动acitivty的intent
    return input.getIntent();
  }


  /**
   * 该方法的作用是作为结果回调的解析类，将resultcode和result封装成输出
   *
   * @param resultCode activity回调结果码
   * @param intent     activity回调数据
   * @return 返回结果
   */
  @Override
  public ActivityResult parseResult(int resultCode, Intent intent) {
    // Gives null when this instance holds no callback, for example after a request built with a
    // null callback, so the result consumer must handle a null output.
    if (callBack != null) {
      ActivityResult r = new ActivityResult();
      r.setResultCode(resultCode);
      r.setIntent(intent);
      r.setCallBack(callBack);
      return r;
    }
    return null;
  }

}
