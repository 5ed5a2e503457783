// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push.connection): the gateway protocol version
// this SDK speaks.
package com.alipay.pushsdk.push.connection;

public class ProtocolInfo {

    private static final int VERSION = 1;

    public static Object getVersion() {
        return VERSION;
    }
}
