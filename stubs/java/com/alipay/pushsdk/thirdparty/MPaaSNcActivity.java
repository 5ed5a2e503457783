// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.thirdparty): the activity a vendor notification
// opens when clicked. It lets each vendor proxy read the message from the intent and hands the
// first one found to the app's push service as a click, then closes.
package com.alipay.pushsdk.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.v2.IExternalPushProxy;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.mpaas.push.external.mi.MiPushProxy;
import com.mpaas.push.external.oppo.OppoPushProxy;
import com.mpaas.push.external.vivo.VivoPushProxy;

public class MPaaSNcActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context app = getApplicationContext();
        IExternalPushProxy[] proxies = {VivoPushProxy.getInstance(app), OppoPushProxy.getInstance(app),
                MiPushProxy.getInstance(app), com.mpaas.push.external.hms5.Creator.create(app)};
        for (IExternalPushProxy proxy : proxies) {
            NotifierInfo info = proxy == null ? null : proxy.processMessage(getIntent());
            if (info != null && !TextUtils.isEmpty(info.getMsgKey())) {
                UtilForProxy.notifyProxyMessage(app, info, true);
                break;
            }
        }
        finish();
    }
}
