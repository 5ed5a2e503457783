/*
 * Picks one OPPO push SDK adapter per process and drives registration through it. The singleton's
 * constructor tries the Heytap adapter first and falls back to the legacy one only if that attempt
 * throws. register runs at most once per instance and forwards the app key and secret to the
 * chosen adapter. When an adapter's registration callback reports a failure, it calls
 * scheduleRetry, which queues a task on a shared timer with a delay that doubles each time.
 */
package com.mpaas.push.external.oppo;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.util.log.LogUtil;
import com.mpaas.push.external.oppo.adapter.HeytapPushManagerAdapter;
import com.mpaas.push.external.oppo.adapter.LegacyPushManagerAdapter;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-oppo")
public class OppoPushManager {

    private static final String TAG = "mOPPO:PushManager";
    private static OppoPushManager instance;

    private Context context;
    private PushChannelAdapter adapter;

    /**
     * Set on the first register call whether or not the device is supported, so every later call
     * is ignored.
     */
    private AtomicBoolean registerStarted = new AtomicBoolean(false);

    private Timer timer;
    /**
     * Delay in milliseconds before the next retry task runs.
     */
    private int retryDelay = 10000;

    private OppoPushManager(Context context) {
        // Only the application context is stored, so the context object passed to the first
        // getInstance call is not held itself.
        this.context = context.getApplicationContext();
        initAdapter();
    }

    private void initAdapter() {
        boolean isSupportHeytapPush = false;
        try {
            PushChannelAdapter heytapAdapter = new HeytapPushManagerAdapter(context);
            isSupportHeytapPush = heytapAdapter.isSupported();
            // The Heytap adapter is kept even when isSupported returns false. The legacy adapter
            // is tried only when constructing the Heytap one throws.
            adapter = heytapAdapter;
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "failed to support HeytapPushManager: " + throwable.getMessage());
        }
        LogUtil.d(TAG, "isSupportHeytapPush: " + isSupportHeytapPush);
        if (adapter == null) {
            boolean isSupportPush = false;
            try {
                PushChannelAdapter legacyAdapter = new LegacyPushManagerAdapter(context);
                isSupportPush = legacyAdapter.isSupported();
                adapter = legacyAdapter;
            } catch (Throwable throwable) {
                LogUtil.d(TAG, "failed to support PushManager: " + throwable.getMessage());
            }
            LogUtil.d(TAG, "isSupportPush: " + isSupportPush);
        }
    }

    /**
     * Double-checked creation. Only the first call's context is used, and context arguments passed
     * later are ignored.
     */
    public static OppoPushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OppoPushManager.class) {
                if (instance == null) {
                    instance = new OppoPushManager(context);
                }
            }
        }
        return instance;
    }

    public final boolean isSupported() {
        if (adapter != null) {
            return adapter.isSupported();
        } else {
            LogUtil.d(TAG, "mIPushManagerAdapter is null, not support oppo.");
            return false;
        }
    }

    public final void register(String appKey, String appSecret) {
        if (!registerStarted.compareAndSet(false, true)) {
            LogUtil.d(TAG, "registration is already executed. Ignore new registration.");
            return;
        }
        // Support is checked after the flag is set, so on an unsupported device the single
        // registration attempt is still used up.
        if (isSupported()) {
            if (adapter != null) {
                adapter.register(appKey, appSecret);
                LogUtil.d(TAG, "OPPO Push start to register, appKey: " + appKey);
            }
        } else {
            LogUtil.d(TAG, "OPPO Push is not enabled on this device. Ignore registration.");
        }
    }

    /**
     * Package-private. Does nothing when neither adapter could be built.
     */
    final void queryRegister() {
        if (adapter != null) {
            adapter.getRegister();
        }
    }

    public final void scheduleRetry() {
        RetryTask task = new RetryTask(context);
        if (timer == null) {
            // The timer is created lazily on the first retry and reused for later ones.
            timer = new Timer();
        }
        timer.schedule(task, retryDelay);
        // Successive delays run 10000, 20000, 40000 ms and so on. Nothing in this class resets the
        // value.
        retryDelay = retryDelay * 2;
    }
}
