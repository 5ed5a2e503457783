// Stand-in for the mPaaS OPPO push module (com.mpaas.push.external.oppo): one OPPO push SDK generation
// (Heytap or legacy mcssdk) behind a common face.
package com.mpaas.push.external.oppo;

public interface PushChannelAdapter {

    boolean isSupported();

    void register(String appKey, String appSecret);

    void getRegister();
}
