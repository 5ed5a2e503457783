package com.garvitor.widgets.recyclerviewadapter.dif;

import androidx.recyclerview.widget.ListUpdateCallback;

import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;

/**
 * 初始化适配器列表更新回调，方便之后的增删改操作
 *
 */
public final class BaseQuickAdapterListUpdateCallback implements ListUpdateCallback {
    /**
     * Forwards list diff results to the adapter, offsetting every position by the header count.
     */
    private final BaseQuickAdapter mAdapter;

    public BaseQuickAdapterListUpdateCallback(BaseQuickAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 加入位置以及加入的数量
     *
     * @param position 位置
     * @param count    加入的数量
     */
    @Override
    public void onInserted(int position, int count) {
        // Diff positions count only data items; adding the header count maps them to adapter
        // positions, so with 1 header data 0 becomes 1.
        mAdapter.notifyItemRangeInserted(position + mAdapter.getHeaderLayoutCount(), count);
    }

    /**
     * 删除位置
     *
     * @param position 位置
     * @param count    删除的数量
     */
    @Override
    public void onRemoved(int position, int count) {
        mAdapter.notifyItemRangeRemoved(position + mAdapter.getHeaderLayoutCount(), count);
    }

    /**
     * 移动指定位置的item
     *
     * @param fromPosition 起始位置
     * @param toPosition   目标位置
     */
    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends get the same header offset, so a move between data positions stays inside the
        // data section.
        mAdapter.notifyItemMoved(fromPosition + mAdapter.getHeaderLayoutCount(),
                toPosition + mAdapter.getHeaderLayoutCount());
    }

    /**
     * 改变指定位置的数据
     *
     * @param position 位置
     * @param count    被改变的数量
     * @param payload  载荷：被改变的数据
     */
    @Override
    public void onChanged(int position, int count, Object payload) {
        // The payload passes through unchanged, so partial binds still receive it.
        mAdapter.notifyItemRangeChanged(position + mAdapter.getHeaderLayoutCount(),
                count, payload);
    }
}
