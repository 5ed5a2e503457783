/*
 * Saves a 200 response body as fileName inside the Download folder of external storage and reports
 * the saved path to onWhSuccess on the UI thread. If a file with that name already exists, the
 * body is not read and the same success message is sent. Other codes and transport errors go to
 * onWhFailure with the reason phrase or the exception message.
 */
package com.garvitor.listener;

import android.os.Environment;

import com.garvitor.utils.LogUtils;
import com.garvitor.utils.UiThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class WhDownFileCallback implements Callback {

    /**
     * 文件保存名
     */
    private String fileName;

    public WhDownFileCallback(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        LogUtils.w("e: " + e.getMessage());
        UiThreadHandler.post(() -> onWhFailure(call, e.getMessage()));
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        if (code == 200) {
            StringBuilder sb = new StringBuilder();
            sb.append("文件保存至");
            File file = new File(Environment.getExternalStorageDirectory(), "Download");
            if (!file.exists()) {
                file.mkdir();
            }
            File downFile = new File(file, fileName);
            sb.append(downFile.getPath());
            // Any existing file with this name is treated as already downloaded.
            if (!downFile.exists()){
                InputStream inputStream = response.body().byteStream();
                long totalLength = response.body().contentLength();

                // 先创建缓存文件，
                File downFileTmp = new File(file, fileName + "_tmp");
                // A leftover temp file from an earlier run is deleted so the copy starts empty;
                // because the data goes to the temp name, the final name appears only after the
                // rename.
                if (downFileTmp.exists()) {
                    downFileTmp.delete();
                }
                downFileTmp.createNewFile();

                //读取并输入流
                FileOutputStream out = new FileOutputStream(downFileTmp);
                // Copies in 1024-byte chunks; read returns -1 at the end of the stream, and only
                // the l bytes actually read are written.
                byte[] bytes = new byte[1024];
                int l;
                long currentLength = 0;
                while ((l = inputStream.read(bytes)) != -1) {
                    out.write(bytes, 0, l);
                    currentLength += l;     //累计下载的文件大小
                }

                inputStream.close();
                out.flush();
                out.close();

                // 重命名文件
                downFileTmp.renameTo(downFile);
            }

            UiThreadHandler.post(() -> onWhSuccess(call, sb.toString()));
        } else {
            UiThreadHandler.post(() -> onWhFailure(call, response.message()));
        }
    }

    public abstract void onWhFailure(Call call, String errorMsg);

    public abstract void onWhSuccess(Call call, String response);
}
