/*
 * Consent dialog whose body text joins five string resources and turns two of them into links that
 * open WebViewActivity with type 4 or 5. onCreateView finds the views, and setUiBeforShow builds
 * the text and wires the buttons. Cancel and ok both forward the clicked view to the optional
 * listener and then dismiss.
 */
package com.garvitor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.garvitor.R;
import com.garvitor.activity.WebViewActivity;

public class ApplicationRulesDialog extends BaseDialog<ApplicationRulesDialog> {
    private TextView tv_cancel,tv_ok;
    private View.OnClickListener mOnClickListener;
    /**
     * The link handlers start WebViewActivity from this Activity.
     */
    private Activity context;
    private TextView content;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public ApplicationRulesDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(context, R.layout.dialog_applicaiton_rules, null);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
        content = (TextView) inflate.findViewById(R.id.content);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String pop1 = context.getResources().getString(R.string.agreed_pop1);
        String agree1 = context.getResources().getString(R.string.usage_agreement);
        String and = context.getResources().getString(R.string.agreed_and);
        String agree2 = context.getResources().getString(R.string.privacy_policy);
        String pop2 = context.getResources().getString(R.string.agreed_pop2);

        // Spans are placed by character offsets into this joined text: with pop1 of length 5,
        // agree1 of 4 and and of 1, the first link covers 5 to 9 and the second starts at 10.
        ssb.append(pop1 + agree1 + and + agree2 + pop2);
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // Tapping the usage agreement text sends type 4; the privacy policy link below
                // sends 5.
                intent.putExtra("type", 4);
                context.startActivity(intent);
            }
        };
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("type", 5);
                context.startActivity(intent);
            }
        };
        // Offsets come from the same pieces appended above, so changing the append order would
        // move the links onto the wrong words.
        ssb.setSpan(cs1, pop1.length(), pop1.length() + agree1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(cs2, (pop1 + agree1 + and).length(), (pop1 + agree1 + and).length() + agree2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, and
        // the links would do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(ssb);

        // Both buttons forward to one listener, which must check the view id to tell agreement
        // from refusal.
        tv_cancel.setOnClickListener(v -> {
            if (mOnClickListener != null) mOnClickListener.onClick(v);
            dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            if (mOnClickListener != null) mOnClickListener.onClick(v);
            dismiss();
        });
    }


}
