package com.garvitor.company;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garvitor.account.AccountSteps;
import com.garvitor.bean.AreaProvinceListBean;
import com.garvitor.host.AppDriver;
import com.zyyoona7.picker.LinkagePickerView;
import com.zyyoona7.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the company, staff, address and vehicle tests share: the logged-in start, taps inside one
 * part of a screen, the system file picker answering with a file, and the area wheels.
 */
public final class WorkSteps {

    private WorkSteps() {
    }

    /** Starts the app and logs in as 13800000000 (admin of 3001); the storage, camera and location permissions are granted. */
    public static AppDriver startLoggedIn() throws IOException {
        AppDriver app = start();
        login(app, "13800000000", "a123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /**
     * Starts the app as a fresh process would: the user kept in App's static field by an earlier
     * test of the same Robolectric sandbox is dropped first.
     */
    public static AppDriver start() throws IOException {
        com.garvitor.App.logOut();
        return AccountSteps.start();
    }

    /** Work tab → user header → 账号密码登录 with mobile and password, then the Home tab. */
    public static void login(AppDriver app, String mobile, String password) {
        AccountSteps.openLogin(app);
        app.tap("account_pwd_login");
        app.type("phone1", mobile);
        app.type("input_pwd", password);
        app.tap("agree");
        app.tap("tv_ok");
        if (app.screenName().startsWith("LoginSuccessFragment")) {
            app.tap("tv_ok");
        }
        app.tap("main_tab_home");
    }

    /** The view with that id name inside the top screen (or the showing dialog). */
    public static View view(AppDriver app, String idName) {
        Dialog dialog = app.showingDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : app.topFragment().getView();
        View view = root.findViewById(id(root, idName));
        assertNotNull("no view " + idName, view);
        return view;
    }

    private static int id(View root, String idName) {
        return root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
    }

    /** Taps the view with that id name or text inside the container with id name (when a screen repeats one). */
    public static void tapIn(AppDriver app, String containerId, String target) {
        View container = view(app, containerId);
        int id = id(container, target);
        View view = id == 0 ? null : container.findViewById(id);
        if (view == null) {
            view = withText(container, target);
        }
        assertNotNull("no " + target + " in " + containerId, view);
        view.performClick();
        app.settle();
    }

    private static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with id name in the list row (RecyclerView child) that shows rowText. */
    public static void tapInRow(AppDriver app, String rowText, String idName) {
        View row = row(app.topFragment().getView(), rowText);
        assertNotNull("no row with " + rowText, row);
        View view = row.findViewById(id(row, idName));
        assertNotNull("no " + idName + " in the row of " + rowText, view);
        view.performClick();
        app.settle();
    }

    private static View row(View view, String rowText) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), rowText)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), rowText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        return withText(view, text) != null;
    }

    /** Types into a search box and presses the keyboard's search key. */
    public static void search(AppDriver app, String idName, String text) {
        app.type(idName, text);
        ((android.widget.EditText) view(app, idName)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    /** A file in the app's cache folder, as a gallery or file manager would hand it over. */
    public static File file(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** The system picker opened by the last tap returns this file. */
    public static void pickFile(AppDriver app, File file) {
        ShadowActivity activity = shadowOf(app.activity());
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertNotNull("no picker was opened", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.settle();
    }

    /** In the showing city picker: turns the three wheels to these names, then 完成. */
    public static void pickArea(AppDriver app, String province, String city, String region) {
        LinkagePickerView picker = find(app.showingDialog().getWindow().getDecorView(), LinkagePickerView.class);
        assertNotNull("no city picker showing", picker);
        turn(picker.getLinkage1WheelView(), province);
        turn(picker.getLinkage2WheelView(), city);
        turn(picker.getLinkage3WheelView(), region);
        app.tap("done");
    }

    private static void turn(WheelView wheel, String name) {
        List<Object> items = wheel.getData();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            String itemName = item instanceof AreaProvinceListBean ? ((AreaProvinceListBean) item).name
                    : item instanceof AreaProvinceListBean.AreaCityBean ? ((AreaProvinceListBean.AreaCityBean) item).name
                    : ((AreaProvinceListBean.AreaRegionBean) item).name;
            if (name.equals(itemName)) {
                wheel.setSelectedPosition(i);
                return;
            }
        }
        throw new AssertionError(name + " is not on the wheel");
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
