package com.garvitor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document into a file path that can be uploaded.
 */
public class SelectFileUtils {

    /**
     * A file URI gives its path. A content URI (the system picker) has no readable path on newer
     * Android, so its content is copied into the app cache under the document's display name and
     * that copy's path is returned. Null when the content cannot be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // Only file URIs carry a path the app can open directly.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // One fixed folder: a later document with the same display name overwrites the earlier
        // copy.
        File dir = new File(context.getCacheDir(), "select_file");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is resolved before the stream is opened, so the copy target is known first.
        File file = new File(dir, getDisplayName(resolver, uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            // A provider may return no stream, and then there is nothing to copy.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            LogUtils.e("select file: " + e.getMessage());
            return null;
        }
        return file.getPath();
    }

    private static String getDisplayName(ContentResolver resolver, Uri uri) {
        String name = null;
        // A null cursor is allowed here: try-with-resources skips closing a null resource.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            // The timestamp fallback keeps a name that is never empty.
            name = "file_" + System.currentTimeMillis();
        }
        // A name must not lead out of the cache folder.
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
