/*
 * Shows a product document page: a title picked from the "type" extra, a WebView that opens a
 * bundled HTML page with the document URL, and buttons to download or share the file. Download and
 * share both work on a file named by the "name" extra inside the external Download directory. The
 * downLoading flag is shared by both paths and lets only one request run at a time. Sharing falls
 * back to a download with share set, and the success callback then calls shareFile again.
 */
package com.garvitor.fragment.trade;

import android.os.Bundle;
import android.os.Environment;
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
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.RequestPermissionCallBack;
import com.garvitor.utils.ShareUtils;
import com.garvitor.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * 功    能:商品安全说明书
 */
public class SafeDescFragment extends BaseFragment{
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView file_download;
    private ImageView file_share;
    private WebView web_view;

    private String fileUrl;
    private String fileName;
    private String filePath;
    /**
     * Set before a request starts and cleared in both the failure and success callbacks, so a
     * second tap while a request is running only shows a toast.
     */
    private boolean downLoading = false;

    public static SafeDescFragment newInstance(String content){
        Bundle arguments=new Bundle();
        arguments.putString(EXTRA_CONTENT,content);
        SafeDescFragment tabContentFragment=new SafeDescFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.fragment_safe_desc,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        file_download = view.findViewById(R.id.file_download);
        file_share = view.findViewById(R.id.file_share);
        web_view = view.findViewById(R.id.web_view);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        // Extras come from getRequest(), not the fragment arguments. A missing type reads as 0,
        // which selects the safety sheet title; only 1 selects the usage manual title.
        int type = getRequest().getIntExtra("type",0);
        fileUrl = getRequest().getStringExtra("url");
        fileName = getRequest().getStringExtra("name");
        filePath = getRequest().getStringExtra("path");
        if(type == 1){
            mTitleView.setText("产品使用说明书");
        }else{
            mTitleView.setText("安全技术说明书");
        }

        file_download.setOnClickListener(v -> downPdfFile(false));
        file_share.setOnClickListener(v -> shareFile());

        setData();

    }

    /**
     * 下载PDF文件
     */
    private void downPdfFile(boolean share){
        // A repeated tap during a running request is rejected here, before any permission check or
        // network call.
        if(downLoading){
            ToastUtils.show(getContext(),"文件正在下载");
            return;
        }
        // A null fileName skips this check. Any other name must resolve inside the Download
        // directory before a request is made.
        if(fileName != null && !isInDownloadDir(new File(Environment.getExternalStorageDirectory(),"Download"),fileName)){
            ToastUtils.show(getContext(),"文件名无效");
            return;
        }

        checkWritePermission(new RequestPermissionCallBack() {
            @Override
            public void callBack(boolean hasPermission) {
                // The flag is raised before the request starts, so taps made while it runs are
                // rejected by the check above.
                downLoading = true;
                String url = OnlineService.getProductFileUrl(filePath,fileName);
                OkHttpUtils.getOkhttpRequest(url, new WhDownFileCallback(fileName) {
                    @Override
                    public void onWhFailure(Call call, String msg) {
                        ToastUtils.show(getContext(),msg);
                        downLoading = false;
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        ToastUtils.show(getContext(),data);
                        downLoading = false;
                        // When share is true, shareFile checks again whether the file exists. It
                        // shares the file if present and otherwise starts another download.
                        if(share){
                            shareFile();
                        }
                    }
                });
            }
        });
    }

    /**
     * 分享文件
     */
    private void shareFile(){

        File parentFile = new File(Environment.getExternalStorageDirectory(),"Download");
        // The directory is created first, so the check below can resolve canonical paths against
        // it.
        if(!parentFile.exists()){
            parentFile.mkdir();
        }
        File downFile = new File(parentFile,fileName);
        if(!isInDownloadDir(parentFile,fileName)){
            ToastUtils.show(getContext(),"文件名无效");
            return;
        }
        if(downFile.exists()){
            ShareUtils.shareFile(getContext(),downFile);
        }else{
            downPdfFile(true);
        }
    }

    /**
     * 文件是否位于下载目录内
     */
    private boolean isInDownloadDir(File parentFile, String name){
        // Compares canonical paths, which removes ".." parts. For a name of "../x.pdf", the path
        // resolves to the parent of Download, does not start with the base, and returns false. The
        // trailing separator stops a sibling such as "Download2" from passing as a prefix match.
        // An I/O error also returns false.
        try{
            String base = parentFile.getCanonicalPath() + File.separator;
            return new File(parentFile,name).getCanonicalPath().startsWith(base);
        }catch(IOException e){
            return false;
        }
    }

    private void setData(){
        WebSettings ws = web_view.getSettings();
        ws.setJavaScriptEnabled(true); //允许使用js
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setBuiltInZoomControls(true);//缩放
        ws.setSupportZoom(true);
        ws.setDisplayZoomControls(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        // fileUrl is added after "?", so the bundled page receives it as its query string rather
        // than loading it directly.
        web_view.loadUrl("file:///android_asset/index.html?"+fileUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the dark status bar font set in onViewCreated when the view goes away.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
