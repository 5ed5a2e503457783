package com.garvitor.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Lets a person use the app from a terminal: runs {@link ConsoleSession} under Robolectric, reading
 * commands from standard input until end of input or "quit".
 */
public class Console {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ConsoleSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        // Exit explicitly: the stand-in server and OkHttp leave non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
