// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.data): address and protocol of the push gateway.
package com.alipay.pushsdk.data;

public class PushConfig {

    public String host;
    public int port;
    public int protocolVersion;

    public PushConfig() {
    }
}
