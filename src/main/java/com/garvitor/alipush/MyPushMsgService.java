/*
 * Receives mPaaS push callbacks. Each new push token is stored in App, and when a user is logged
 * in it is also bound to that user's accountId on a background thread. Vendor channel tokens and
 * their report results are only logged.
 */
package com.garvitor.alipush;

import android.util.Log;

import com.alipay.pushsdk.content.MPPushMsgServiceAdapter;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.rpc.net.ResultBean;
import com.mpaas.mps.adapter.api.MPPush;
import com.garvitor.App;
import com.garvitor.bean.UserInfo;

public class MyPushMsgService extends MPPushMsgServiceAdapter {

    /**
     * 在这里接收pushToken
     */
    @Override
    protected void onTokenReceive(final String token) {
        super.onTokenReceive(token);
        Log.e("TTT","Token==="+token);
        App.setAliPushToken(token);
        if (App.isLogin()){
            // Captured before the thread starts, so the bind uses the account that was logged in
            // when the token arrived.
            final UserInfo userInfo = App.getUserInfo();
            //已登录时将推送Token与账号绑定
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the calling thread, with the account id concatenated into a
                        // String; any exception is discarded.
                        MPPush.bind(getApplicationContext(),""+userInfo.accountId,token);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * 在这里监听Channel Token
     */
    @Override
    protected void onChannelTokenReceive(String channelToken, PushOsType channel) {
        super.onChannelTokenReceive(channelToken, channel);
        Log.e("TTT","ChannelToken==="+channelToken);
        Log.e("TTT","Channel==="+channel.toString());
    }

    /**
     * 厂商Channel Token上报结果
     */
    @Override
    protected void onChannelTokenReport(ResultBean result) {
        super.onChannelTokenReport(result);
        Log.e("TTT","report==="+result.toString());
    }
}
