/*
 * Single-method callback that receives one string result.
 */
package com.garvitor.utils;

public interface RequestFileCallBack {
  void callBack(String result);
}
