// Stand-in for the mPaaS transport SDK (com.alipay.mobile.common.transport): request callbacks with
// empty defaults; exactly one of them ends a request.
package com.alipay.mobile.common.transport;

public class TransportCallbackAdapter {

    public void onPostExecute(Request request, Response response) {
    }

    public void onFailed(Request request, int code, String msg) {
    }

    public void onCancelled(Request request) {
    }
}
