/*
 * Passes layout id 0 to the base adapter and instead looks up each row's layout by the view type
 * its item returns, using the map that addItemType fills. Every type the items can return needs a
 * registered layout.
 */
package com.garvitor.widgets.recyclerviewadapter;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

import com.garvitor.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.util.List;

/**
 * BaseQuickAdapter whose rows have different layouts: each item's getItemType() picks the layout
 * registered with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // SparseIntArray gives 0 for a type that was never added.
        return mLayouts.get(viewType);
    }
}
