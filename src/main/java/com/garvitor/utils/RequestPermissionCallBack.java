/*
 * Single-method callback that receives one boolean result.
 */
package com.garvitor.utils;

public interface RequestPermissionCallBack {
  void callBack(boolean result);
}
