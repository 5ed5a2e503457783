/*
 * Shows the bidding-rule dialog. It fetches rule HTML from the help service, renders it in a
 * WebView, and keeps the confirm button disabled for a five-second countdown. setUiBeforShow
 * starts the request and the timer together. Each timer tick repaints tv_ok through
 * setOkButtonBack, and onFinish flips countFinish, which the click handler checks before
 * dismissing and forwarding the click. dismiss cancels the timer so no later tick touches the
 * button after the dialog closes.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import okhttp3.Call;

/**
 * @describe 竞价规则
 */
public class PkRuleDialog extends BaseDialog<PkRuleDialog> {

    /**
     * Gate shared by the timer callbacks, setOkButtonBack and the tv_ok click handler; it becomes
     * true only in onFinish.
     */
    private boolean countFinish = false;
    private WebView mWebView;
    private TextView tv_ok;

    private CountDownTimer timer;

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public PkRuleDialog(Context context) {
        super(context);
        mContext = context;

        // Counts 5000 ms in 1000 ms steps. The timer is built once here, so each start in
        // setUiBeforShow runs this same instance again from five seconds.
        timer = new CountDownTimer(5000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                countFinish = false;
                // Rounds up so the label never reads 0s while time remains: 4980 ms left gives
                // ceil(4.98) = 5, and 120 ms gives 1.
                int second = (int) Math.ceil((millisUntilFinished / 1000f));
                setOkButtonBack(second);
            }

            @Override
            public void onFinish() {
                countFinish = true;
                setOkButtonBack(0);
            }
        };

    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_pk_rule, null);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前的webview中跳转到新的url
                view.loadUrl(url);
                // The link is loaded into this same view by hand, so returning true tells the
                // WebView not to handle it again, and navigation stays inside the dialog.
                return true;
            }
        });
        return view;
    }

    private void setOkButtonBack(int time){
        // The time argument is ignored once countFinish is true; otherwise it goes into the grey
        // label, e.g. 3 gives 已阅读（3s）.
        if(countFinish){
            tv_ok.setBackgroundResource(R.drawable.bg_2973e4_corner_20);
            tv_ok.setText("已阅读");
        }else{
            tv_ok.setBackgroundResource(R.drawable.bg_c2c2c2_corner_20);
            tv_ok.setText("已阅读（" + time +"s）");
        }
    }

    /**
     * 获取内容源码
     */
    private void getRuleContent() {
        String url = OnlineService.getHelpUrl("JJGZ");
        // The request is asynchronous and the button gate does not wait for it, so the countdown
        // can end before any content has arrived.
        OkHttpUtils.getOkhttpRequest(url,  new WhCallback() {
            @Override
            public void onWhFailure(Call call, String s) {
                ToastUtils.show(getContext(), s);
            }

            @Override
            public void onWhSuccess(Call call, String s) {
                String contentsNote = JSON.parseObject(s).getString("contentsNote");//获取源码
                // A null or empty contentsNote leaves the WebView as it was, with no message
                // shown.
                if(!TextUtils.isEmpty(contentsNote)){
                    setContentData(contentsNote);
                }
            }
        });
    }

    /**
     * 设置内容
     * @param detail
     */
    private void setContentData(String detail) {
        // Wraps the returned fragment in a page whose viewport and CSS keep images, video and
        // embeds within the dialog width.
        String html1 = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<style> \n" +
                "body{padding:0 !important;margin:12 !important;word-break:break-all}\n" +
                "img{max-width:100%!important;height:auto!important}\n" +
                "video{width:100%;max-width:100%!important;height:auto!important}\n" +
                "embed{width:100%;max-width:100%!important;height:auto!important}\n" +
                " </style>";
        String html2 = "</body></html>";
        String html3 = html1 + detail + html2;
        // With a null base URL the page gets about:blank as its origin, so relative links in the
        // fragment have nothing real to resolve against.
        mWebView.loadDataWithBaseURL(null, html3,"text/html",   "UTF-8",  null );
    }

    @Override
    public void setUiBeforShow() {
        //默认设置为5秒后可以点击
        setOkButtonBack(5);

        // Clicks before onFinish are ignored. After it, the dialog closes first and then the
        // optional listener receives tv_ok.
        tv_ok.setOnClickListener(v -> {
            if(!countFinish){
                return;
            }
            dismiss();
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
        });

        getRuleContent();
        timer.start();
    }

    @Override
    public void dismiss() {
        // Cancelling here stops any pending onTick or onFinish from repainting tv_ok on a closed
        // dialog.
        super.dismiss();
        if(timer != null){
            timer.cancel();
        }
    }
}
