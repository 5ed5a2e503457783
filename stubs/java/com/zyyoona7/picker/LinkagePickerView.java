// Stand-in for zyyoona7 picker (com.zyyoona7.picker.LinkagePickerView): three wheels side by side;
// levels 2 and 3 are reloaded through the OnTripleLoadDataListener whenever a level above changes.
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnTripleLoadDataListener;
import com.zyyoona7.wheel.WheelView;

import java.util.List;

public class LinkagePickerView extends LinearLayout {

    private final WheelView mWheel1;
    private final WheelView mWheel2;
    private final WheelView mWheel3;
    private OnTripleLoadDataListener mLoader;

    public LinkagePickerView(Context context) {
        this(context, null);
    }

    public LinkagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mWheel1 = addWheel(context);
        mWheel2 = addWheel(context);
        mWheel3 = addWheel(context);
        mWheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object item, int position) {
                reload2();
            }
        });
        mWheel2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object item, int position) {
                reload3();
            }
        });
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setResetSelectedPosition(true);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setData(List<?> linkage1Data, OnTripleLoadDataListener listener) {
        mLoader = listener;
        mWheel1.setData(linkage1Data);
        reload2();
    }

    private void reload2() {
        mWheel2.setData(mWheel1.getSelectedPosition() >= 0 ? mLoader.onLoadData2(mWheel1) : null);
        reload3();
    }

    private void reload3() {
        mWheel3.setData(mWheel2.getSelectedPosition() >= 0 ? mLoader.onLoadData3(mWheel1, mWheel2) : null);
    }

    public WheelView getLinkage1WheelView() {
        return mWheel1;
    }

    public WheelView getLinkage2WheelView() {
        return mWheel2;
    }

    public WheelView getLinkage3WheelView() {
        return mWheel3;
    }

    public Object getLinkage1SelectedItem() {
        return mWheel1.getSelectedItem();
    }

    public Object getLinkage2SelectedItem() {
        return mWheel2.getSelectedItem();
    }

    public Object getLinkage3SelectedItem() {
        return mWheel3.getSelectedItem();
    }
}
