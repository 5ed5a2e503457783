// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.rpc.net): the push-gateway calls. report()
// binds a vendor channel token to the device's push token; there is no gateway on this machine, so
// the binding is checked as the gateway would check its input and kept in the app's push store.
package com.alipay.pushsdk.rpc.net;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.PushStore;

public class NetFactory {

    private static final NetFactory INSTANCE = new NetFactory();

    public static NetFactory getIns() {
        return INSTANCE;
    }

    public ResultBean report(Context context, String pushToken, int channelType, String channelToken) {
        if (TextUtils.isEmpty(pushToken)) {
            return new ResultBean(false, "3001", "need token");
        }
        PushOsType type = PushOsType.create(channelType);
        if (type == null || TextUtils.isEmpty(channelToken)) {
            return new ResultBean(false, "NEED_CHANNEL_TOKEN", "need channel token");
        }
        PushStore.getInstance(context).putString2("channel_token_" + type.name(), channelToken);
        return new ResultBean(true, "SUCCESS", "token " + pushToken + " bound to " + type + " token " + channelToken);
    }
}
