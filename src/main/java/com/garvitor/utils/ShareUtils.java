package com.garvitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded file to other apps through the system share sheet.
 */
public class ShareUtils {

    /**
     * The file is offered as a content URI of the app's FileProvider (authority
     * <package>.camera_file_provider, which must cover the public Download folder) with read
     * permission granted to the receiving app.
     */
    public static void shareFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".camera_file_provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context without a new task throws.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Lowercased because MimeTypeMap knows lowercase extensions only: "report.PDF" gives
            // the PDF type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        // No or unknown extension: the share sheet offers every app that takes any file.
        return "*/*";
    }
}
