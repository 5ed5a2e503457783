/*
 * Decides whether fingerprint login can be used and routes the user to the fingerprint or the
 * ordinary login screen. getFingerStatus runs its checks in a fixed order: system version,
 * hardware, secure lock screen, then enrolled fingerprints. It stops at the first failure and
 * shows a toast explaining it. startLoginFragment combines that result with the locally saved user
 * info and the app's fingerprint-login flag.
 */
package com.garvitor.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.fragmentmaster.app.MasterFragment;
import com.garvitor.App;
import com.garvitor.fragment.login.FingerPrintLoginFragment;
import com.garvitor.fragment.login.LoginFragment;

/**
 * @ Describe: 功能实现工具类
 */
public class FeaturesUtils {

  /**
   * 检查指纹功能  （未开启状态提示）
   *
   * @param context 上下文
   * @return boolean 返回功能状态
   */
  public static boolean getFingerStatus(Context context) {
    //检查系统版本
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      ToastUtils.show(context, "您的系统版本过低，不支持指纹功能");
      return false;
    } else {
      // Only reached on API 23 and above; the fingerprint service may still be absent without the hardware.
      KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
      FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);

      //判断硬件是否支持指纹
      if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
        ToastUtils.show(context, "您的手机不支持指纹功能");
        return false;
      }

      //判断锁屏状态
      if (!keyguardManager.isKeyguardSecure()) {
        ToastUtils.show(context, "您还未设置锁屏，请先设置锁屏并添加一个指纹");
        return false;
      }

      //判断指纹录入状态
      if (!fingerprintManager.hasEnrolledFingerprints()) {
        ToastUtils.show(context, "您至少需要在系统设置中添加一个指纹");
        return false;
      }
    }
    return true;
  }

  /**
   * 跳转登录页面
   *
   * @param fragment 调用当前页面的基类fragment
   */
  public static void startLoginFragment(MasterFragment fragment) {

    // Fingerprint login needs the flag, stored user info and a passing device check. If either of
    // the last two fails, the flag is cleared, so later calls go straight to the normal login
    // screen.
    if (App.isSetFingerLogin()) {
      // The && short-circuits, so when no user info is stored the device checks never run and no
      // toast appears.
      if (App.getLocalUserInfo() != null && getFingerStatus(fragment.getContext())) {
        fragment.startFragment(FingerPrintLoginFragment.class);
      } else {
        App.setFingerLogin(false);
        fragment.startFragment(LoginFragment.class);
      }
    } else {
      fragment.startFragment(LoginFragment.class);
    }
  }
}
