package com.garvitor.host;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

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
 * screen                     the top screen, its visible views, a showing dialog, a new toast,
 *                            notifications, intents started for other apps
 * tap ID-OR-TEXT             tap the view with that id name or text (list rows, links in a text,
 *                            a banner's page, a notification's title too)
 * type ID TEXT               put TEXT into the EditText with id name ID
 * enter ID                   the keyboard's action key (search, done) in that EditText
 * scroll ID [up]             scroll that list or scroll view down (or up) by about a screen
 * back                       the back key
 * pick PATH                  answer the waiting file picker or camera with that file
 * finger ok|fail             answer the waiting fingerprint check
 * wait MS                    let MS milliseconds pass
 * push TITLE | TEXT [| URL]  a push message arrives (its id is printed)
 * push {JSON}                a push message given as its data fields ("silent", "extensions")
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
        // A phone with a camera, a fingerprint sensor with one finger enrolled, and a screen lock.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowFingerprintManager sensor = Shadow.extract(application.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(application.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // It stands at 武林广场 in Hangzhou with its GPS on.
        AppDriver.locate(30.2718, 120.1650);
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
                    String result = run(app, sensor, line);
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

    private static String run(AppDriver app, ShadowFingerprintManager sensor, String line) throws Exception {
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
        } else if (command.equals("enter")) {
            return app.enter(rest);
        } else if (command.equals("scroll")) {
            String[] words = rest.split("\\s+");
            return app.scroll(words[0], words.length > 1 && words[1].equals("up"));
        } else if (command.equals("back")) {
            return app.back();
        } else if (command.equals("pick")) {
            return app.pick(new File(rest));
        } else if (command.equals("finger")) {
            if (rest.equals("ok")) {
                sensor.authenticationSucceeds();
            } else if (rest.equals("fail")) {
                sensor.authenticationFails();
            } else {
                throw new IllegalArgumentException("usage: finger ok|fail");
            }
            app.settle();
            return "finger " + rest;
        } else if (command.equals("wait")) {
            app.waitMs(Long.parseLong(rest));
            return "waited " + rest + " ms";
        } else if (command.equals("push") && rest.startsWith("{")) {
            return app.push(new JSONObject(rest));
        } else if (command.equals("push")) {
            String[] parts = rest.split("\\|", 3);
            if (parts.length < 2) {
                throw new IllegalArgumentException("usage: push <title> | <text> [| <url>], or push {json}");
            }
            return app.push(parts[0].trim(), parts[1].trim(), parts.length > 2 ? parts[2].trim() : null);
        } else if (command.equals("shot")) {
            File file = new File(rest);
            app.shot(file);
            return "saved " + file.getAbsolutePath();
        }
        throw new IllegalArgumentException("unknown command: " + command
                + " (screen, tap, type, enter, scroll, back, pick, finger, wait, push, shot, quit)");
    }
}
