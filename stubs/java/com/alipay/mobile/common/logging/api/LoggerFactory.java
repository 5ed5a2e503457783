// Stand-in for mPaaS logging (com.alipay.mobile.common.logging.api): facts about the current process
// (main, ":push" or ":ext" process, read from /proc) and a trace logger writing to android.util.Log.
package com.alipay.mobile.common.logging.api;

import android.app.ActivityManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoggerFactory {

    private static final ProcessInfo PROCESS_INFO = new ProcessInfo();
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();

    public static ProcessInfo getProcessInfo() {
        return PROCESS_INFO;
    }

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static final class ProcessInfo {

        private final String name = readProcessName("/proc/self/cmdline");

        public boolean isMainProcess() {
            return !name.contains(":");
        }

        public boolean isPushProcess() {
            return name.endsWith(":push");
        }

        public boolean isExtProcess() {
            return name.endsWith(":ext");
        }

        /**
         * True while an activity of this process is in the foreground, as it is when an activity
         * launch started the process.
         */
        public boolean isStartupByAnyActivity() {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }

        /**
         * Looks for a running "<main process>:ext" among the processes this app may read in /proc.
         */
        public boolean isExtProcessExist() {
            String main = name.contains(":") ? name.substring(0, name.indexOf(':')) : name;
            File[] entries = new File("/proc").listFiles();
            if (entries == null) {
                return false;
            }
            for (File entry : entries) {
                if (entry.getName().matches("\\d+")
                        && readProcessName(entry.getPath() + "/cmdline").equals(main + ":ext")) {
                    return true;
                }
            }
            return false;
        }

        private static String readProcessName(String cmdlinePath) {
            byte[] buffer = new byte[256];
            int length = 0;
            try (InputStream in = new FileInputStream(cmdlinePath)) {
                int n;
                while (length < buffer.length && (n = in.read(buffer, length, buffer.length - length)) > 0) {
                    length += n;
                }
            } catch (IOException e) {
                return "";
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end).trim();
        }
    }

    public static final class TraceLogger {

        public void info(String tag, String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }
    }
}
