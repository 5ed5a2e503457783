package com.garvitor.host;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The console session: starts the app through {@link AppDriver} and reads commands from standard
 * input, one a line, until end of input or "quit". Run it with {@link Console}; the name keeps it out
 * of surefire's test patterns.
 *
 * <pre>
 * screen                     the top screen, its visible views, a showing dialog, a new toast
 * tap ID-OR-TEXT             tap the view with that id name or text (list rows too)
 * type ID TEXT               put TEXT into the EditText with id name ID
 * back                       the back key
 * wait MS                    let MS milliseconds pass
 * push TITLE | TEXT          a push message arrives
 * shot FILE.png              save a picture of the screen
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleSession {

    @Test
    public void session() throws Exception {
        // The console owns standard output; whatever else prints (server log, app) goes to stderr.
        PrintStream out = System.out;
        System.setOut(System.err);
        // No one here can answer a permission prompt: the manifest's permissions are granted up
        // front, as by a user who accepts them (Robolectric knows no protection levels to single
        // out the dangerous ones; a device grants the others at install anyway).
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // WeChat is on this device too: it answers the app's WeChat login requests as its user.
        WeChatStandIn weChat = WeChatStandIn.install("console");
        AppDriver app = AppDriver.start();
        try {
            out.print(app.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    String result = run(app, line);
                    if (result != null) {
                        out.println(result);
                    }
                    if (weChat.answer() != null) {
                        app.settle();
                    }
                } catch (Throwable t) {
                    Throwable cause = t;
                    while (cause.getCause() != null && cause.getCause() != cause) {
                        cause = cause.getCause();
                    }
                    out.println("error: " + cause);
                    if (cause != t || !(t instanceof IllegalArgumentException)) {
                        for (StackTraceElement e : cause.getStackTrace()) {
                            if (e.getClassName().startsWith("com.garvitor")) {
                                out.println("    at " + e);
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            app.stop();
            System.setOut(out);
        }
    }

    private static String run(AppDriver app, String line) throws Exception {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        if (command.equals("screen")) {
            return app.screen().replaceAll("\n$", "");
        } else if (command.equals("tap")) {
            return app.tap(rest);
        } else if (command.equals("type")) {
            int split = rest.indexOf(' ');
            if (split < 0) {
                throw new IllegalArgumentException("usage: type <id-name> <text>");
            }
            return app.type(rest.substring(0, split), rest.substring(split + 1));
        } else if (command.equals("back")) {
            return app.back();
        } else if (command.equals("wait")) {
            app.waitMs(Long.parseLong(rest));
            return "waited " + rest + " ms";
        } else if (command.equals("push")) {
            int bar = rest.indexOf('|');
            if (bar < 0) {
                throw new IllegalArgumentException("usage: push <title> | <text>");
            }
            return app.push(rest.substring(0, bar).trim(), rest.substring(bar + 1).trim());
        } else if (command.equals("shot")) {
            File file = new File(rest);
            app.shot(file);
            return "saved " + file.getAbsolutePath();
        }
        throw new IllegalArgumentException("unknown command: " + command
                + " (screen, tap, type, back, wait, push, shot, quit)");
    }
}
