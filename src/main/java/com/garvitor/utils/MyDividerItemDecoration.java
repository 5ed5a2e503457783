package com.garvitor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * DividerItemDecoration that draws no divider under the last item. Every item keeps the divider's
 * space (an item that stops being the last, when a page is appended, needs it and keeps its old
 * offsets); only the drawing is left out.
 */
public class MyDividerItemDecoration extends DividerItemDecoration {

    /**
     * A copy of the orientation given to super, used to choose the edge in onDraw.
     */
    private final int mOrientation;
    /**
     * One rect is reused for every child on every frame instead of allocating a new one.
     */
    private final Rect mBounds = new Rect();

    public MyDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Drawable divider = getDrawable();
        // Without a layout manager or a drawable there is nothing to position or draw.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Views being removed report NO_POSITION. The last index comes from the state, so with
            // 10 items position 9 is skipped.
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == VERTICAL) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // The divider fills its intrinsic height above the bottom edge, including margins,
                // and is shifted by the translation so an animating row carries its divider with
                // it.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                int right = mBounds.right + Math.round(child.getTranslationX());
                // The horizontal case mirrors the vertical one: the divider fills its intrinsic
                // width to the left of the right edge.
                divider.setBounds(right - divider.getIntrinsicWidth(), top, right, bottom);
            }
            divider.draw(c);
        }
    }
}
