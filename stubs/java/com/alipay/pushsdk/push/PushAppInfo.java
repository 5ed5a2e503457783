// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push): the app's push identity - the push token
// issued to this install (kept in the push store by MPPush.init) and the mPaaS app id / app key
// from the manifest meta-data "mpaas.appId" / "mpaas.appKey".
package com.alipay.pushsdk.push;

import android.content.Context;

import com.alipay.pushsdk.util.PushStore;
import com.alipay.pushsdk.util.PushUtil;

public class PushAppInfo {

    private final Context context;

    public PushAppInfo(Context context) {
        this.context = context;
    }

    public String getAppToken() {
        return PushStore.getInstance(context).getString2("push_adtoken");
    }

    public String getAppKey() {
        return PushUtil.getMetaData(context, "mpaas.appKey");
    }

    public String getAppId() {
        return PushUtil.getMetaData(context, "mpaas.appId");
    }
}
