// Stand-in for FlycoDialog (com.flyco.dialog.widget.base.BaseDialog): a Dialog whose content comes from
// onCreateView() on the first show(), sized to a share of the screen width.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    private float mWidthScale = 1f;
    private View mContentView;
    FrameLayout mWrapper;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public void onViewCreated(View inflate) {
    }

    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return (T) this;
    }

    /**
     * The dialog appears and goes with no animation, whereas FlycoDialog's BaseDialog plays the
     * animator sets set through showAnim and dismissAnim.
     */
    @Override
    public void show() {
        if (mContentView == null) {
            mContentView = onCreateView();
            mWrapper = new FrameLayout(getContext());
            mWrapper.addView(mContentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(mWrapper);
            onViewCreated(mContentView);
        }
        setUiBeforShow();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        onWindowSized(window);
        super.show();
    }

    void onWindowSized(Window window) {
    }
}
