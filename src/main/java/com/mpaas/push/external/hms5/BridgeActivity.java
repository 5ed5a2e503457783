/*
 * Runs a Huawei push token fetch from an Activity. On creation it asks the shared HmsPushProxy to
 * fetch a token in the background. A non-empty token is forwarded to UtilForProxy along with the
 * proxy's push type. The activity finishes itself whether the fetch succeeds or fails.
 */
package com.mpaas.push.external.hms5;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-hms5")
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both callbacks are invoked on the proxy's single executor thread, not on the UI thread.
        HmsPushProxy.getInstance(BridgeActivity.this)
                .fetchToken(BridgeActivity.this, new TokenCallback() {
                    @Override
                    public void onToken(String token) {
                        LogUtil.d("mHMS.BridgeActivity", "onToken called " + token);
                        // An empty or null token is not reported, but the activity still finishes.
                        if (!TextUtils.isEmpty(token)) {
                            UtilForProxy.notifyTokenSuccess(BridgeActivity.this, token,
                                    HmsPushProxy.getInstance(BridgeActivity.this).getType());
                        }
                        finish();
                    }

                    @Override
                    public void onException(Exception e) {
                        LogUtil.d("mHMS.BridgeActivity", "onException called " + e.getMessage());
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("mHMS.BridgeActivity", "onDestroy");
    }
}
