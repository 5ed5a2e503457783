/*
 * Receives token callbacks from the HMS messaging library. A new token is passed to UtilForProxy
 * tagged as HUAWEI, while a token error is only logged.
 */
package com.mpaas.push.external.hms5;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.UtilForProxy;
import com.huawei.hms.push.HmsMessageService;

/**
 * 供HMS服务回调使用，需要添加此文件声明，否则无法接收对应回调
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-hms5")
public class HmsMessagingService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.d("mHMS.HmsMessagingService", token);

        UtilForProxy.notifyTokenSuccess(this.getApplicationContext(), token, PushOsType.HUAWEI);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        // No retry or further callback follows a token error.
        LogUtil.w("mHMS.HmsMessagingService", "onTokenError " + e.getMessage());
    }
}
