// Stand-in for mPaaS log monitor (com.alipay.mobile.logmonitor.util): one-off flags of the monitor.
// getInstance() takes no Context, so the stand-in keeps the flags for the life of the process.
package com.alipay.mobile.logmonitor.util;

import java.util.HashSet;
import java.util.Set;

public class MonitorSPPrivate {

    private static final MonitorSPPrivate INSTANCE = new MonitorSPPrivate();

    private final Set<String> flags = new HashSet<>();

    public static MonitorSPPrivate getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasFlag(String key) {
        return flags.contains(key);
    }

    public synchronized void setFlag(String key) {
        flags.add(key);
    }
}
