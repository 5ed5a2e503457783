// Stand-in for FlycoDialog (com.flyco.dialog.widget.base.BottomBaseDialog): a BaseDialog that spans
// the screen width at the bottom, with optional padding around its content.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {

    private int mLeft, mTop, mRight, mBottom;

    public BottomBaseDialog(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public T padding(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        return (T) this;
    }

    @Override
    void onWindowSized(Window window) {
        window.setGravity(Gravity.BOTTOM);
        mWrapper.setPadding(mLeft, mTop, mRight, mBottom);
    }
}
