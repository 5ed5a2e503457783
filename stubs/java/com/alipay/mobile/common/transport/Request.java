// Stand-in for the mPaaS transport SDK (com.alipay.mobile.common.transport): base of a network request.
package com.alipay.mobile.common.transport;

public class Request {
}
