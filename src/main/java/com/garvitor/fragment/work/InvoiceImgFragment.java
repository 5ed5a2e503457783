/*
 * Shows one invoice image or PDF from a path given at creation, with buttons to download and share
 * it. onViewCreated picks the viewer: paths containing ".pdf" open in a WebView through a bundled
 * asset page, and others load into an ImageView through Glide. Sharing looks for the file, by the
 * last segment of its URL, in the external Downloads folder, and downloads it first when absent.
 * The downLoading flag refuses a second download while one runs.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhDownFileCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ShareUtils;
import com.garvitor.utils.ToastUtils;

import java.io.File;

import okhttp3.Call;

public class InvoiceImgFragment extends BaseFragment {
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView download, share; //分享
    private ImageView invoice_img;
    private WebView web_view;

    /**
     * Set only once permission has answered, and cleared in both download callbacks, so one failed
     * request does not lock the button.
     */
    private boolean downLoading = false;

    /**
     * The path travels in the arguments Bundle under EXTRA_CONTENT, so it survives the fragment
     * being re-created by the system.
     */
    public static InvoiceImgFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);

        InvoiceImgFragment tabContentFragment = new InvoiceImgFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_invoice_img, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String imgPath = getRequest().getStringExtra(EXTRA_CONTENT);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(arg0 -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        download = (ImageView) view.findViewById(R.id.download);
        share = (ImageView) view.findViewById(R.id.share);
        invoice_img = (ImageView) view.findViewById(R.id.invoice_img);
        web_view = (WebView) view.findViewById(R.id.web_view);

        mTitleView.setText("发票影像");
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        // An empty or null path skips both branches, leaving the two views as the layout declares
        // them, though the buttons are still wired.
        if (!TextUtils.isEmpty(imgPath)) {
            // The test matches ".pdf" anywhere in the string, so "a/inv.pdf?x=1" also goes to the
            // WebView.
            if (imgPath.contains(".pdf")) {
                invoice_img.setVisibility(View.GONE);
                web_view.setVisibility(View.VISIBLE);

                loadPdf(imgPath);
            } else {
                invoice_img.setVisibility(View.VISIBLE);
                web_view.setVisibility(View.GONE);

                GlideUtils.loadRoundImg(getContext(), imgPath, invoice_img);
            }
        }

        download.setOnClickListener(v -> {
            // The false flag means a plain download, with no share after it.
            downLoadImg(imgPath, false);
        });
        share.setOnClickListener(v -> {
            shareImg(imgPath);
        });
    }

    /*
     * 下载文件
     * */
    private void downLoadImg(String url, boolean share) {
        if (downLoading) {
            ToastUtils.show(getContext(), "文件正在下载");
            return;
        }
        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean isGranted) {
                downLoading = true;
                // Takes the text after the last slash: "a/b/inv.jpg" gives "inv.jpg", and a path
                // with no slash gives lastIndexOf -1, so the whole string is kept.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                OkHttpUtils.getOkhttpRequest(url, new WhDownFileCallback(fileName) {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        downLoading = false;
                        ToastUtils.show(getContext(), msg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        downLoading = false;
                        ToastUtils.show(getContext(), data);
                        // Only a download started from shareImg passes true, so shareImg runs
                        // again and re-checks the Downloads folder for the file.
                        if (share) {
                            shareImg(url);
                        }
                    }
                });
            }
        });
    }

    /*
     * 加载pdf
     * */
    private void loadPdf(String fileUrl) {
        WebSettings ws = web_view.getSettings();
        // The asset page is loaded with scripts enabled, and file URLs may read other file URLs
        // but not any origin.
        ws.setJavaScriptEnabled(true);
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setBuiltInZoomControls(true); //支持放大缩小
        ws.setSupportZoom(true);//支持缩放
        ws.setDisplayZoomControls(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        // The file URL is appended raw as the query string of the asset page.
        web_view.loadUrl("file:///android_asset/index.html?" + fileUrl);
    }

    /*
     * 分享文件
     * */
    private void shareImg(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // Must name the file the same way as downLoadImg, or the existence check below never finds
        // the downloaded copy.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File fileFrom = new File(dir, fileName);
        if (fileFrom.exists()) {
            ShareUtils.shareFile(getContext(), fileFrom);
        } else {
            // Passing true makes the download's success callback call this method again.
            downLoadImg(url, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status-bar font set in onViewCreated.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
