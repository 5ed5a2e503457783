/*
 * Holds shared string constants: an application identifier, its secret, and a request key name.
 */
package com.garvitor.utils;

public class ConstantUtils {

  public final static String APP_ID = "YOUR_WECHAT_APP_ID"; // APP_ID
  public final static String APP_SECRET = "YOUR_WECHAT_APP_SECRET"; // app密钥

  public final static String REQUEST_ADDRESS = "request_address";

}
