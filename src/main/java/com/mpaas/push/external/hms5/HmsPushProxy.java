/*
 * Huawei push proxy behind IExternalPushProxy. A single, lazily created instance loads
 * agconnect-services.json from assets into the AGConnect config when it is built. init launches
 * BridgeActivity, which calls fetchToken to get the token on a single-thread executor and report
 * it back. processMessage turns the com_huawei_push extra of a notification intent into a
 * NotifierInfo.
 */
package com.mpaas.push.external.hms5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供华为推送的代理访问功能
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-hms5")
final class HmsPushProxy implements IExternalPushProxy {

    /**
     * A single worker thread, so token requests run one at a time and off the caller's thread,
     * because getToken blocks.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Created on the first getInstance call and kept afterwards; later calls ignore their context
     * argument and reuse the first one.
     */
    private static HmsPushProxy instance;

    public static HmsPushProxy getInstance(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (instance == null) {
            instance = new HmsPushProxy(context);
        }
        return instance;
    }

    private HmsPushProxy(final Context context) {
        this.context = context;

        /* 从assets中读取配置文件agconnect-services.json */
        AGConnectServicesConfig.fromContext(this.context).overlayWith(new LazyInputStream(this.context) {

            @Override
            public InputStream get(Context context) {
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    LogUtil.w("mHMS.HmsPushProxy", "error in opening config file");
                }
                return null;
            }

        });
        LogUtil.d("mHMS.HmsPushProxy", "HmsPushProxy is created.");
    }

    @Override
    public void init() {
        LogUtil.d("mHMS.HmsPushProxy", "start fetching token...");
        startBridgeActivity();
    }

    @Override
    public NotifierInfo processMessage(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        // A missing extra gives an empty string, which is still passed to NotifierInfo.create.
        String message = bundle.getString("com_huawei_push", "");

        LogUtil.d("mHMS.HmsPushProxy", "nc router handle" + message);
        return NotifierInfo.create(message);
    }

    @Override
    public PushOsType getType() {
        return PushOsType.HUAWEI;
    }

    /**
     * 启动中间桥接Activity拉起到前台，完成华为token获取
     */
    private void startBridgeActivity() {
        Intent intent = new Intent(this.context, BridgeActivity.class);
        // The stored context may not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    final void fetchToken(final Context context, final TokenCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(context)
                            .getString("client/app_id");

                    // The app id from the config and the scope HCM select the token. An
                    // ApiException goes to onException; otherwise onToken receives the result,
                    // which may be empty.
                    String token = HmsInstanceId.getInstance(context).getToken(appId,
                            "HCM");

                    LogUtil.d("mHMS.HmsPushProxy", "get token:" + token);
                    callback.onToken(token);

                } catch (ApiException e) {
                    LogUtil.w("mHMS.HmsPushProxy", "get token failed, " + e);
                    callback.onException(e);
                }
            }
        });
    }
}
