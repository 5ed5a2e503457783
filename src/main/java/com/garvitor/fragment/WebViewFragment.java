/*
 * Shows a titled web page chosen by the request's "type" extra. setWebData maps each TYPE_
 * constant to a title and a URL; the default and PDF types take both values from the request. The
 * help and default types load their URL directly, and the PDF type loads a bundled asset viewer
 * with the URL as its query. Every other type fetches JSON whose contentsNote HTML setContentData
 * wraps and loads. The pk-rules type also changes back handling to post a WHEvent before closing,
 * and the WebView follows the fragment's pause, resume and destroy calls.
 */
package com.garvitor.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WebViewFragment extends BaseFragment {

    /**
     * These are the values of the request's "type" extra. Each one chooses a branch in setWebData,
     * and TYPE_PK_RULES also changes the back behaviour.
     */
    public final static int TYPE_DEFAULT = 0, TYPE_ABOUT = 1, TYPE_HELP = 2, TYPE_CONTACT_US = 3,
            TYPE_USER_AGREEMENT = 4, TYPE_PRIVACY_AGREEMENT = 5, TYPE_ENTRY_AGREEMENT = 6,
            TYPE_PK_RULES = 7, TYPE_TRANSACTION_AGREEMENT = 8, TYPE_OPEN_PDF = 9;

    private View mBackView;
    private TextView mTitleView;
    private WebView mWebView;

    /**
     * Stays 0, which is TYPE_DEFAULT, until setWebData reads the extra, and remains 0 when there
     * is no request.
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_web_view, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        mBackView = view.findViewById(R.id.back);
        // TYPE_PK_RULES goes through onBackPressed so that the arrow also posts the rules-back
        // event. Every other type closes at once without stepping back through the WebView
        // history.
        mBackView.setOnClickListener(v -> {
            if (type == TYPE_PK_RULES) {
                onBackPressed();
            } else {
                finish();
            }
        });

        mTitleView = view.findViewById(R.id.title);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // PDF links are shown through the bundled viewer page
                if (s.endsWith(".pdf")) {
                    // Only http and https PDF links are passed to the viewer. Any other link
                    // ending in .pdf is still consumed by the true return, so nothing loads. The
                    // suffix check is case-sensitive, so a link ending in ".PDF" loads normally.
                    if (isWebUrl(s)) {
                        webView.loadUrl("file:///android_asset/index.html?" + s);
                    }
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);

        // Runs after the settings are applied, so the first load already has JavaScript and DOM
        // storage enabled.
        setWebData();
    }

    private void setWebData() {
        Request request = getRequest();
        if (null != request) {
            // A value that matches no case leaves both strings empty, so nothing loads and the
            // title keeps its layout text.
            type = request.getIntExtra("type", 0);

            String title = "";
            String url = "";
            switch (type) {
                case TYPE_ABOUT:
                    title = "关于我们";
                    url = OnlineService.getBaseUrl() + "wh/app/buyer/news/detail/926/";
                    break;
                case TYPE_HELP:
                    title = "使用帮助";
                    url = "https://www.chem-trade.example/help";
                    break;
                case TYPE_CONTACT_US:
                    title = "联系我们";
                    url = OnlineService.getHelpUrl("FZPZS");
                    break;
                case TYPE_USER_AGREEMENT:
                    title = "用户协议";
                    url = OnlineService.getHelpUrl("YHXY");
                    break;
                case TYPE_PRIVACY_AGREEMENT:
                    title = "隐私协议";
                    url = OnlineService.getHelpUrl("YHYS");
                    break;
                case TYPE_ENTRY_AGREEMENT:
                    title = "入市协议";
                    url = OnlineService.getHelpUrl("RSXY");
                    break;
                case TYPE_PK_RULES:
                    title = "竞价规则";
                    url = OnlineService.getHelpUrl("JJGZ");
                    break;
                case TYPE_TRANSACTION_AGREEMENT:
                    title = "挂牌交易规则";
                    url = OnlineService.getHelpUrl("GPJY");
                    break;
                case TYPE_DEFAULT:
                case TYPE_OPEN_PDF:
                    // Either extra may be absent. The isEmpty checks below treat null the same as
                    // empty.
                    title = request.getStringExtra("title");
                    url = request.getStringExtra("url");
                    break;
            }
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }
            if (!TextUtils.isEmpty(url)) {
                // There are three load paths. PDF goes through the asset viewer and is skipped for
                // non-web URLs, default and help load as plain pages, and every other type is
                // fetched as agreement content.
                if (type == TYPE_OPEN_PDF) {
                    if (isWebUrl(url)) {
                        mWebView.loadUrl("file:///android_asset/index.html?" + url);
                    }
                } else if (type == TYPE_DEFAULT || type == TYPE_HELP) {
                    mWebView.loadUrl(url);
                } else {
                    getAgreementContent(url);
                }
            }
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Expects a JSON object body whose contentsNote string becomes the page. A failure only shows
     * the error message as a toast.
     */
    private void getAgreementContent(String url) {
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errorMsg) {
                ToastUtils.show(getContext(), errorMsg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                String content = JSON.parseObject(data).getString("contentsNote");
                // The null check covers a response that arrives after onDestroy has cleared
                // mWebView. Empty content leaves the page blank.
                if (!TextUtils.isEmpty(content) && mWebView != null) {
                    setContentData(content);
                }
            }
        });
    }

    private void setContentData(String detail) {
        // Prepends a head with a device-width, non-scalable viewport and CSS that caps images,
        // video and embeds at the page width and breaks long words anywhere.
        String htmlPart1 = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<style> \n" +
                "body{padding:0 !important;margin:12 !important;word-break:break-all}\n" +
                "img{max-width:100%!important;height:auto!important}\n" +
                "video{width:100%;max-width:100%!important;height:auto!important}\n" +
                "embed{width:100%;max-width:100%!important;height:auto!important}\n" +
                " </style>";

        String htmlPart2 = "</body></html>";
        String html = htmlPart1 + detail + htmlPart2;

        // With a null base URL, loadDataWithBaseURL gives the page an about:blank origin. The
        // markup is passed as a UTF-8 text/html string.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // The rules screen posts FROM_RULES_BACK before closing so that subscribers learn the user
        // left. Other types walk back through the WebView history before falling back to the base
        // handler.
        if (type == TYPE_PK_RULES) {
            EventBus.getDefault().post(new WHEvent(WHEvent.FROM_RULES_BACK));
            finish();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the WebView's pause and resume state in step with the fragment lifecycle.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the field after destroy is what the mWebView null check in the fetch callback
        // depends on.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
