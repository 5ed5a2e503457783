// Stand-in for zyyoona7 WheelView (com.zyyoona7.wheel.WheelView): holds a list and a selected
// position, draws the items around the selection as a flat vertical list, and lets a tap or a drag
// move the selection. A change of the selected position (set or by touch) calls the listener;
// setData does not.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    public enum OverRangeMode { HIDE_ITEM }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheelView, Object item, int position);
    }

    private final List<Object> mData = new ArrayList<>();
    private int mSelected = -1;
    private int mVisibleItems = 5;
    private int mSelectedTextColor = 0xFF333333;
    private int mNormalTextColor = 0xFF999999;
    private boolean mShowDivider;
    private int mDividerColor = 0xFFEBEBEB;
    private float mLineSpacing;
    private boolean mCurved;
    private boolean mResetSelectedPosition;
    private OnItemSelectedListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownY;
    private float mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        mLineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }

    /** Replaces the items; the selection is kept (clamped), or moved to 0 when reset is on. */
    public void setData(List<?> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        int position = mResetSelectedPosition ? 0 : Math.max(mSelected, 0);
        mSelected = mData.isEmpty() ? -1 : Math.min(position, mData.size() - 1);
        requestLayout();
        invalidate();
    }

    public List<Object> getData() {
        return mData;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setSelectedPosition(int position) {
        if (!mData.isEmpty()) {
            moveBy(position - mSelected);
        }
    }

    public Object getSelectedItem() {
        return mSelected >= 0 ? mData.get(mSelected) : null;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setVisibleItems(int visibleItems) {
        mVisibleItems = Math.max(1, visibleItems);
        requestLayout();
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        invalidate();
    }

    public void setShowDivider(boolean showDivider) {
        mShowDivider = showDivider;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }

    /** Kept for the caller; this stand-in always draws flat. */
    public void setCurved(boolean curved) {
        mCurved = curved;
    }

    public void setResetSelectedPosition(boolean reset) {
        mResetSelectedPosition = reset;
    }

    private float itemHeight() {
        return mPaint.getFontSpacing() + mLineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : mData) {
            textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * mVisibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
        int half = mVisibleItems / 2;
        for (int i = -half; i <= half; i++) {
            int position = mSelected + i;
            if (mSelected < 0 || position < 0 || position >= mData.size()) {
                continue;
            }
            mPaint.setColor(i == 0 ? mSelectedTextColor : mNormalTextColor);
            canvas.drawText(String.valueOf(mData.get(position)), centerX, centerY + i * itemHeight + baseline, mPaint);
        }
        if (mShowDivider) {
            mPaint.setColor(mDividerColor);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mDragged = false;
                return true;
            // A drag moves the selection by whole rows each time the finger passes one item
            // height. Nothing keeps scrolling after release. The library's WheelView flings with
            // the release speed and settles smoothly on an item.
            case MotionEvent.ACTION_MOVE:
                int rows = (int) ((mLastY - event.getY()) / itemHeight);
                if (rows != 0) {
                    mDragged = true;
                    mLastY -= rows * itemHeight;
                    moveBy(rows);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged && Math.abs(event.getY() - mDownY) < itemHeight / 2) {
                    moveBy(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the selection by the given rows and tells the listener when it changed. */
    private void moveBy(int rows) {
        int position = Math.max(0, Math.min(mSelected + rows, mData.size() - 1));
        if (position != mSelected) {
            mSelected = position;
            invalidate();
            if (mListener != null) {
                mListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }
}
