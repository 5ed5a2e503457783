// Stand-in for the mPaaS transport SDK (com.alipay.mobile.common.transport.download): downloads a
// request's URL to its path on a background thread, then calls onPostExecute, or onFailed with the
// HTTP status (or -1 for an I/O error).
package com.alipay.mobile.common.transport.download;

import android.content.Context;

import com.alipay.mobile.common.transport.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class DownloadManager {

    public DownloadManager(Context context) {
    }

    public Future<?> addDownload(final DownloadRequest request) {
        FutureTask<Void> task = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, null);
        Thread thread = new Thread(task, "mps-download");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static void download(DownloadRequest request) {
        try {
            URLConnection connection = new URL(request.url).openConnection();
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    failed(request, http.getResponseCode(), http.getResponseMessage());
                    return;
                }
            }
            File file = new File(request.path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            failed(request, -1, e.toString());
            return;
        }
        if (request.callback != null) {
            request.callback.onPostExecute(request, new Response());
        }
    }

    private static void failed(DownloadRequest request, int code, String msg) {
        if (request.callback != null) {
            request.callback.onFailed(request, code, msg);
        }
    }
}
