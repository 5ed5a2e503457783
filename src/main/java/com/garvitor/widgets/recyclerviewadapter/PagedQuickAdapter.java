/*
 * Passes the data list to BaseMultiItemQuickAdapter and leaves convert empty, so this class binds
 * nothing to item views.
 */
package com.garvitor.widgets.recyclerviewadapter;

import com.garvitor.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.util.List;

/**
 * 可以实现数据支持显示多种布局的分页adapter
 */
public class PagedQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {

    public PagedQuickAdapter(List<T> data) {
        super(data);
    }

    private int lastId;

    @Override
    protected void convert(K helper, T item) {

    }


}
