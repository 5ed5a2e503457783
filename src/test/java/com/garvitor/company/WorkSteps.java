package com.garvitor.company;

import android.Manifest;
import android.app.Activity;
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
 * Steps the company, staff, address and vehicle tests share: the logged-in start with permissions,
 * the system file picker answering with a file, and the area wheels.
 */
public final class WorkSteps {

    private WorkSteps() {
    }

    /** Starts the app and logs in as 13800000000 (admin of 3001); the storage, camera and location permissions are granted. */
    public static AppDriver startLoggedIn() throws IOException {
        AppDriver app = AccountSteps.loggedIn();
        // Granted up front so the app's permission checks pass and no permission prompt stops a
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** A file in the app's cache folder, as a gallery or file manager would hand it over. */
    public static File file(String name, byte[] bytes) throws IOException {
        // The same name overwrites the earlier file in the cache folder.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** The system picker opened by the last tap returns this file. */
    public static void pickFile(AppDriver app, File file) {
        ShadowActivity activity = shadowOf(app.activity());
        // Takes the oldest start-for-result not yet taken, so each picker must be answered in the
        // order it was opened.
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertNotNull("no picker was opened", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers with a file Uri. settle then lets the app handle the result before the next
        // step.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.settle();
    }

    /** In the showing city picker: turns the three wheels to these names, then 完成. */
    public static void pickArea(AppDriver app, String province, String city, String region) {
        // Searches the view tree of the dialog that is showing.
        LinkagePickerView picker = find(app.showingDialog().getWindow().getDecorView(), LinkagePickerView.class);
        assertNotNull("no city picker showing", picker);
        // Turned top-down, since each lower wheel belongs to the choice above it.
        turn(picker.getLinkage1WheelView(), province);
        turn(picker.getLinkage2WheelView(), city);
        turn(picker.getLinkage3WheelView(), region);
        app.tap("done");
    }

    private static void turn(WheelView wheel, String name) {
        List<Object> items = wheel.getData();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // The wheels hold only these three area types. Anything else fails the cast.
            String itemName = item instanceof AreaProvinceListBean ? ((AreaProvinceListBean) item).name
                    : item instanceof AreaProvinceListBean.AreaCityBean ? ((AreaProvinceListBean.AreaCityBean) item).name
                    : ((AreaProvinceListBean.AreaRegionBean) item).name;
            if (name.equals(itemName)) {
                wheel.setSelectedPosition(i);
                return;
            }
        }
        // A name missing from the wheel fails the test instead of leaving the old selection in
        // place.
        throw new AssertionError(name + " is not on the wheel");
    }

    /**
     * Depth-first search that returns the first view of that type, or null when there is none.
     */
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
