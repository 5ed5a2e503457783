/*
 * Places the non-GONE children in rows that wrap at the right padding edge. onMeasure and onLayout
 * walk the children with the same cursor. x grows by each child's width plus margins and the
 * horizontal gap. When a child would cross the edge, x returns to the left padding and y moves
 * down by the tallest child of the finished row plus the vertical gap. onMeasure measures the
 * children and sizes the layout, while onLayout only places them at their measured sizes, so both
 * loops must keep the same wrap rule. The layout-params overrides give every child
 * MarginLayoutParams, which the casts in both loops rely on.
 */
package com.garvitor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Children keep their own size (wrap_content unless given other layout params); there is a fixed
 * gap between children and between rows.
 */
public class FlowLayout extends ViewGroup {

    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // This is 10dp in pixels, rounded to the nearest pixel: at density 2.75, 27.5 + 0.5 gives
        // 28.
        mHorizontalSpacing = (int) (10 * density + 0.5f);
        mVerticalSpacing = (int) (10 * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, nothing wraps and all children form one row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get the parent's own specs, and measureChildWithMargins takes off the
            // padding and margins, so a child is at most as wide as the inner area.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child of a row never wraps, so a child wider than the row gets a row of
            // its own. For example, with the edge at 300, x at 200 and a child 150 wide, 350 > 300
            // starts a new row.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            // This is taken before the gap is added, so no trailing gap counts toward the width.
            usedWidth = Math.max(usedWidth, x + childWidth);
            x += childWidth + mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Without EXACTLY, the width is the widest row end plus the right padding, capped at the
        // AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the same wrap test as in onMeasure, with the edge taken from the bounds
            // actually given.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
