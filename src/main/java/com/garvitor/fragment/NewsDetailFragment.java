/*
 * Loads one news article by the id passed in the launching request and shows its title, column,
 * release date and HTML body. getNewsDetail fetches the article and parses it into detailBean.
 * setData then fills the text views and passes contentsNote to setContentData, which configures
 * the WebView, wraps the HTML in a page with width-fitting image and video styles, and loads it.
 * Back presses go back through the WebView's history before leaving the fragment.
 */
package com.garvitor.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvitor.R;
import com.garvitor.bean.NewsBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.StringUtils;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

public class NewsDetailFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    /**
     * Read from the request extra "id"; it is 0 when the extra is missing.
     */
    private long id;
    private View back;
    private TextView title;
    private TextView news_title;
    private TextView news_type;
    private TextView time;
    private WebView web;
    /**
     * Set only by a successful response; setData reads it, so it must run afterwards.
     */
    private NewsBean detailBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        id = getRequest().getLongExtra("id", 0);
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        news_title = view.findViewById(R.id.news_title);
        news_type = view.findViewById(R.id.type);
        time = view.findViewById(R.id.time);
        web = view.findViewById(R.id.web);
        back.setOnClickListener(v -> finish());
        title.setText("新闻资讯");
        web.setBackgroundColor(Color.parseColor("#f3f3f3"));
        getNewsDetail();
    }

    private void getNewsDetail() {
        String url = OnlineService.getNewDetailUrl(id);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, NewsBean.class);
                //设置数据
                setData();
            }
        });
    }

    private void setData() {
        news_title.setText(detailBean.title);
        // The column name is shown with a "# " prefix, for example "# Industry".
        news_type.setText("# " + detailBean.columnName);
        time.setText(StringUtils.getStringDate(detailBean.releaseDateStart));
        String note = detailBean.contentsNote;
        setContentData(note);
    }


    private void setContentData(String detail) {
        // Rewrites every "<embed" as "<video controls" and keeps the tag's attributes, so "<embed
        // src=\"a.mp4\">" becomes "<video controls src=\"a.mp4\">".
        String u = detail.replaceAll("<embed", "<video controls");
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);  // 设置WebView支持JavaScript
        ws.setAllowContentAccess(true); // 允许访问内容提供者
        ws.setAllowFileAccess(false); // 仅允许访问 android_asset / android_res 下的文件
        ws.setAllowFileAccessFromFileURLs(true); // 允许从file URL加载文件
        ws.setBuiltInZoomControls(true); // 支持缩放
        ws.setSupportZoom(true); // 支持缩放
        ws.setDisplayZoomControls(false); // 不显示缩放控件
        ws.setAllowUniversalAccessFromFileURLs(false); // 不允许跨域访问
        ws.setDefaultTextEncodingName("utf-8");//设置编码格式
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                // Links using the file scheme are consumed and never loaded.
                if ("file".equalsIgnoreCase(scheme)) {
                    return true;
                }
                // 处理PDF链接
                if (url.endsWith(".pdf")) {
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        web.loadUrl("file:///android_asset/index.html?" + url);
                    }
                    return true;
                }
                // Any other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The page header fixes the viewport to the device width with user scaling off, and forces
        // images, video and embeds to fit the screen width.
        String head = "<!DOCTYPE HTML html>\n" +
                "<head>" +
                "<meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<style> \n" +
                "body{padding:0 !important;margin:0 !important;word-break:break-all}\n" +
                "img{max-width:100%!important;height:auto!important}\n" +
                "video{width:100%;max-width:100%!important;height:auto!important}\n" +
                "embed{width:100%;max-width:100%!important;height:auto!important}\n" +
                " </style>";

        String end = "</body></html>";
        String str1 = head + u + end;
        // With a null base URL, relative links in the content have no site to resolve against.
        web.loadDataWithBaseURL(null, str1, "text/html", "UTF-8", null);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView first, and closes the fragment only
        // when there is no history left.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
