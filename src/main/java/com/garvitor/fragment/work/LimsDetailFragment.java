/*
 * Shows a quality-inspection PDF from the server inside a WebView, using a viewer page bundled in
 * the assets. The batch and file values are read from the request extras. loadLimsPdf deletes any
 * earlier local copy and downloads the document. On success it loads the asset index.html with the
 * local file path as the query. The download and share buttons check only whether that local file
 * exists. Lifecycle calls are forwarded to the WebView.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhDownFileCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ShareUtils;
import com.garvitor.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LimsDetailFragment extends BaseFragment {

    private View mBackView;
    private TextView mTitleView;
    private WebView mWebView;
    private ImageView file_download;
    private ImageView file_share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_lims_view, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Both values come from the extras of the request that opened this screen. batch also
        // decides the local file name.
        String batch = getRequest().getStringExtra("batch");
        String file = getRequest().getStringExtra("file");

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        file_download = view.findViewById(R.id.file_download);
        file_share = view.findViewById(R.id.file_share);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links ending in .pdf are routed through the asset viewer. Both branches return
                // true, so the WebView never navigates to any link on its own.
                if (url.endsWith(".pdf")) {
                    view.loadUrl("file:///android_asset/index.html?" + url);
                    return true;
                }
                return true;
            }
        });
        //启动JS
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage and file access from file URLs let the asset viewer page run its
        // script and read the local PDF named in its query string.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        mTitleView.setText("质检单");


        file_download.setOnClickListener(v -> {
            File downFile = getFile(batch);
            // Only whether the file exists is checked. A file that does not exist yet is reported
            // as still downloading.
            if (downFile.exists()) {
                ToastUtils.show(getContext(), "文件已保存至" + downFile.getPath());
            } else {
                ToastUtils.show(getContext(), "文件正在下载");
            }
        });
        file_share.setOnClickListener(v -> {
            File downFile = getFile(batch);
            if (downFile.exists()) {
                ShareUtils.shareFile(getContext(), downFile);
            } else {
                ToastUtils.show(getContext(), "文件正在下载");
            }
        });
        loadLimsPdf(batch, file);

    }

    private File getFile(String batch) {
        // Files are saved in the Download folder of external storage, which is created if it is
        // missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the batch, a fixed suffix and ".pdf". The same batch always maps to the
        // same path, which is how the buttons and the success callback find the downloaded file.
        String fileName = batch + "质检单" + ".pdf";
        File file = new File(dir, fileName);
        return file;
    }

    private void loadLimsPdf(String batch, String file) {
        String url = OnlineService.getLimsDownUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("batch", batch);
        map.put("file", file);
        showProgressDialog("正在加载");
        File tmpFile = getFile(batch);
        if (tmpFile.exists()) {
            // The old copy is deleted before downloading, so a stale file from an earlier visit is
            // never shown or shared.
            tmpFile.delete();
        }
        // The callback is given only the file name, and on success the full path is rebuilt with
        // getFile.
        OkHttpUtils.upLoadFileRequest(url, map, new WhDownFileCallback(tmpFile.getName()) {


            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                File downFile = getFile(batch);
                // mWebView is null once onDestroy has run, so a late response skips loading.
                if (mWebView == null) {
                    return;
                }
                mWebView.loadUrl("file:///android_asset/index.html?" + downFile.getPath());
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // The WebView is resumed before super.onResume, the reverse of the order used in onPause.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and its reference cleared. A callback still pending after this
        // finds a null mWebView and skips loading.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
