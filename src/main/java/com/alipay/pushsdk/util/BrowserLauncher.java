/*
 * Opens a URL in an external activity in one of two ways: as a plain VIEW intent built from the
 * parsed Uri, or as an intent parsed from an intent-scheme URI string. Both methods return false
 * only for an empty url or a null context, and true otherwise, even when no activity was started.
 */
package com.alipay.pushsdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;

public final class BrowserLauncher {
    
    public static boolean startBrowser(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            i.setData(uri);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With component and selector cleared and the BROWSABLE category set, the target is
            // chosen only by implicit resolution on action, data and category.
            i.setComponent(null);
            i.setSelector(null);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception from parsing or starting is only printed, so true here means the start was
        // attempted.
        return true;
    }
    
    public static boolean startBrowserFromUri(String url, Context context) {
        
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        
        if (context == null) {
            return false;
        }
        
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A URI parsed with URI_INTENT_SCHEME may carry an explicit component or selector;
            // clearing both means those are ignored and only BROWSABLE activities can match.
            intent.setComponent(null);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setSelector(null);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
        
    }
}
