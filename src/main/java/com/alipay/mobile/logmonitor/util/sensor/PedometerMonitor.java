/*
 * Starts a step-counting service in an external process at app launch and enables a step provider
 * component there. The instance is a singleton that keeps the first Context it is given. In the
 * main process (unless launched by an activity) the service is started at once, and in the push
 * process it is started after a delay. Each start must pass three checks: a startup flag in shared
 * preferences, a step-counter sensor, and no external process already running. The service class
 * is loaded by name, and every failure is logged rather than thrown.
 */
package com.alipay.mobile.logmonitor.util.sensor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.alipay.android.phone.mobilesdk.apm.util.APMTimer;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.logmonitor.util.MonitorSPPrivate;

import java.util.concurrent.TimeUnit;

public class PedometerMonitor {
    private static final String TAG = "PedoMeter";
    private static PedometerMonitor instance;
    private Context context;

    /**
     * Only the first call stores its context; contexts passed on later calls are ignored.
     */
    public static synchronized PedometerMonitor getInstance(Context appContext) {
        if (instance == null) {
            instance = new PedometerMonitor(appContext);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until the Context overload has created the instance.
     */
    public static PedometerMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("need createInstance befor use");
        }
        return instance;
    }

    private PedometerMonitor(Context appContext) {
        this.context = appContext;
    }

    private static final long startDelay = TimeUnit.SECONDS.toMillis(30);

    public final void onAppLaunch() {
        if (LoggerFactory.getProcessInfo().isMainProcess()) {
            // When the process was started by an activity, launch only logs and starts nothing.
            if (LoggerFactory.getProcessInfo().isStartupByAnyActivity()) {
                LoggerFactory.getTraceLogger().info(TAG, "isStartupByAnyActivity");
            } else {
                startExtProcess("process_launch_by_main", false);
            }
        } else if (LoggerFactory.getProcessInfo().isPushProcess()) {
            // start the step service after a delay
            APMTimer.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startExtProcess("process_launch_by_push", false);
                }
            }, startDelay);
        } else if (LoggerFactory.getProcessInfo().isExtProcess()) {
            enableStepProvider();
        }
    }

    private void enableStepProvider() {
        // The flag is set before the attempt, so the provider is enabled at most once and is not
        // retried even if the call below throws.
        if (MonitorSPPrivate.getInstance().hasFlag("revertStepProvider")) {
            return;
        }
        MonitorSPPrivate.getInstance().setFlag("revertStepProvider");
        String cls = "com.alipay.android.phone.businesscommon.healthcommon.util.StepSPProvider";
        ComponentName cn = new ComponentName(this.context, cls);
        try {
            this.context.getPackageManager().setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            LoggerFactory.getTraceLogger().info(TAG, "revertStepProvider: end");
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
    }

    /**
     * Zero until the first throttled start, so the first call to startExtProcessIfDue goes ahead.
     */
    private long lastTriggerTime;
    private static final long minInterval = TimeUnit.MINUTES.toMillis(15);

    public final void startExtProcessIfDue(String sceneTpl) {
        long now = System.currentTimeMillis();
        // Math.abs means a clock set backwards is also measured by its distance. Example:
        // triggered at t, a call at t+10 min (600000 < 900000 ms) returns, while a call at t+16
        // min proceeds. Direct calls to startExtProcess bypass this and never update
        // lastTriggerTime.
        if (Math.abs(now - lastTriggerTime) < minInterval) {
            return;
        }
        lastTriggerTime = now;
        this.startExtProcess(sceneTpl, false);
    }

    public final void startExtProcess(String sceneTpl, boolean autoTrigger) {
        try {
            LoggerFactory.getTraceLogger().info(TAG, "tryToStartExtProcess by source " + sceneTpl);
            if (!canStartExtProcess()) return;

            Bundle bundle = new Bundle();
            bundle.putString("source", sceneTpl);
            // With autoTrigger set, the source string is also sent as the "cmd" extra.
            if (autoTrigger) {
                bundle.putString("cmd", sceneTpl);
            }
            // The class is resolved at runtime, so if it is absent the ClassNotFoundException is
            // caught and logged below.
            Class clazz = Class.forName("com.alipay.mobile.healthcommon.stepcounter.APExtStepService");
            Intent i = new Intent(context, clazz);
            i.putExtras(bundle);
            context.startService(i);
            LoggerFactory.getTraceLogger().info(TAG, "push start APExtStepService by source " + sceneTpl);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, "tryToStartExtProcess, error: " + e.getMessage());
        }
    }

    private boolean canStartExtProcess() {
        // Short-circuit order: the preference is read first, then the sensor, then whether the
        // external process already exists.
        return isStartupEnabled() && isStepSensorSupported() && !LoggerFactory.getProcessInfo().isExtProcessExist();
    }

    private boolean isStartupEnabled() {
        // MODE_MULTI_PROCESS lets this process read a flag written by another. The false default
        // means nothing starts until the flag is set.
        return context.getSharedPreferences("NewPedoMeter", Context.MODE_MULTI_PROCESS).getBoolean("startup", false);
    }

    private boolean isStepSensorSupported() {
        boolean ret = false;
        try {
            SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A missing SensorManager or sensor, or any exception, yields false.
            Sensor mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) : null;
            if (mSensor != null && mSensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                ret = true;
            }
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
}
