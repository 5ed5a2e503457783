// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.v2): a vendor push channel as the SDK drives it.
package com.alipay.pushsdk.v2;

import android.content.Intent;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;

public interface IExternalPushProxy {

    void init();

    NotifierInfo processMessage(Intent intent);

    PushOsType getType();
}
