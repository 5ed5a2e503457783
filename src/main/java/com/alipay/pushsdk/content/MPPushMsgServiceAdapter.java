/*
 * Default concrete service: token callbacks do nothing, reporting is always allowed, and both
 * message callbacks return false, so the SDK opens clicked URLs and shows notifications for
 * non-silent messages.
 */
package com.alipay.pushsdk.content;

import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.rpc.net.ResultBean;

public class MPPushMsgServiceAdapter extends MPPushMsgService {

    @Override
    protected void onTokenReceive(String token) {
        // default empty implementation
    }

    @Override
    protected void onChannelTokenReceive(String channelToken, PushOsType type) {
        // default empty implementation
    }

    @Override
    protected boolean shouldReportChannelToken() {
        // Always true, so tokens are reported once both are known.
        return true;
    }

    @Override
    protected void onChannelTokenReport(ResultBean result) {
        // default empty implementation
    }

    /**
     *  默认收到消息后将消息弹到通知栏【如果消息为静默消息，则不会弹框】
     */
    @Override
    protected boolean onMessageReceive(MPPushMsg msg) {
        return false;
    }

    @Override
    protected boolean onChannelMessageClick(MPPushMsg msg) {
        return false;
    }
}
