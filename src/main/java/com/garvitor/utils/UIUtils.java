package com.garvitor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/**
 * Screen sizes, keyboard, dialing and a full-screen image preview.
 */
public class UIUtils {

    public static int dip2px(int dp) {
        return dip2px((float) dp);
    }

    public static int dip2px(float dp) {
        // System density, so density overrides of the app's own resources are not applied.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive sizes: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which is 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Closes the soft keyboard of the activity's window, if it is open.
     */
    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call (no CALL_PHONE
     * permission needed).
     */
    public static void callPhone(Context context, String phone) {
        if (context == null) {
            return;
        }
        // A null phone opens the dialer with an empty number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        if (!(context instanceof Activity)) {
            // Same rule as for sharing: a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the image at the URL full screen; a tap closes it.
     */
    public static void showImgDialog(Activity activity, String imageUrl) {
        if (activity == null) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        GlideUtils.loadRoundImg(activity, imageUrl, imageView);
        showInDialog(activity, imageView);
    }

    /**
     * Shows the drawable/mipmap full screen; a tap closes it.
     */
    public static void showImgDialog(Activity activity, int resId) {
        if (activity == null) {
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(resId);
        showInDialog(activity, imageView);
    }

    private static void showInDialog(Activity activity, ImageView imageView) {
        // The full-screen theme gives the dialog no title bar and a black background.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dialog.dismiss());
        // Matches the dialog in both directions, so a tap anywhere on the image closes it.
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
