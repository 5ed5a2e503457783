// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.rpc.net): result of a push-gateway call.
package com.alipay.pushsdk.rpc.net;

public class ResultBean {

    private final boolean success;
    private final String code;
    private final String message;

    ResultBean(boolean success, String code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultBean{success=" + success + ", code=" + code + ", message=" + message + "}";
    }
}
