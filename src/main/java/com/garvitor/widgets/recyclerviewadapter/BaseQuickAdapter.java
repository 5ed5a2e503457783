package com.garvitor.widgets.recyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses only fill a row in convert. It also
 * handles item and child clicks, an empty view shown while the list is empty, and load more
 * (the listener is asked for the next page when the last row comes into view).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * View type of the empty view row.
     */
    public static final int EMPTY_VIEW = 0x00000555;

    /**
     * The caller's list is kept, not copied; changes made to it directly need a notify call.
     */
    protected List<T> mData;
    private final int mLayoutResId;

    private FrameLayout mEmptyLayout;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemChildClickListener<T> mOnItemChildClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mLoadMoreRecyclerView;
    private boolean mLoading;
    private boolean mLoadMoreEnd;
    private boolean mLoadOnlyIfFullPage;
    /**
     * A single listener object, so it can be removed from the previous RecyclerView.
     */
    private final RecyclerView.OnScrollListener mLoadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Also called with 0, 0 after a layout that changed the visible rows.
            checkLoadMore(recyclerView);
        }
    };

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Fills the row of one item.
     */
    protected abstract void convert(K helper, T item);

    /**
     * View type of the item at this data position; one type unless a subclass has more.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /**
     * Row layout of a view type.
     */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    /**
     * Attaches this adapter to the RecyclerView.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    // ----- data -----

    /**
     * Replaces the list (null means empty) and starts load more afresh, as for page 1.
     */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        mLoadMoreEnd = false;
        notifyDataSetChanged();
    }

    /**
     * Appends items, e.g. the next page.
     */
    public void addData(@NonNull Collection<? extends T> newData) {
        // Read before addAll: whether the empty view shows depends on the list still being empty.
        boolean wasEmptyView = isShowingEmptyView();
        mData.addAll(newData);
        if (wasEmptyView) {
            // Row 0 changes from the empty view to an item, which a range insert would not report.
            notifyDataSetChanged();
        } else {
            // With 10 items and 5 added, this inserts 5 rows starting at position 10.
            notifyItemRangeInserted(mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
        }
    }

    /**
     * Puts the given items in place of the current ones, keeping the same list object.
     */
    public void replaceData(@NonNull Collection<? extends T> data) {
        // data may share storage with mData, e.g. a sublist of it; the copy keeps its items
        // through clear().
        if (data != mData) {
            List<T> copy = new ArrayList<>(data);
            mData.clear();
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at index.
     */
    public void setData(int index, @NonNull T data) {
        mData.set(index, data);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /**
     * The item at this data position, or null outside the list.
     */
    @Nullable
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * Rows in front of the data; this adapter adds no headers.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    // ----- empty view -----

    /**
     * Shown as the only row while the list is empty. The same view may be set again, also after it
     * was used by another adapter.
     */
    public void setEmptyView(View emptyView) {
        // The wrapper is made once and reused, so the empty view holder keeps the same root view.
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A view can have only one parent, so it is removed from the old one before addView.
        if (emptyView.getParent() != mEmptyLayout) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            mEmptyLayout.removeAllViews();
            mEmptyLayout.addView(emptyView);
        }
        // Otherwise the empty view is not showing and no row changes.
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private boolean isShowingEmptyView() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    // ----- clicks -----

    public void setOnItemClickListener(@Nullable OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener<T> listener) {
        mOnItemChildClickListener = listener;
    }

    void dispatchItemChildClick(BaseViewHolder holder, View view) {
        // NO_POSITION while the row is being removed; that click is dropped.
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onItemChildClick(this, view, position - getHeaderLayoutCount());
        }
    }

    // ----- load more -----

    /**
     * The listener is called when the last row comes into view of the RecyclerView (by scrolling,
     * or after a layout), until the page it asked for is reported with loadMoreComplete or
     * loadMoreEnd.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = listener;
        // A new listener starts unblocked, as for page 1.
        mLoading = false;
        mLoadMoreEnd = false;
        // Otherwise the old RecyclerView would keep asking this adapter for pages.
        if (mLoadMoreRecyclerView != null) {
            mLoadMoreRecyclerView.removeOnScrollListener(mLoadMoreScrollListener);
        }
        mLoadMoreRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mLoadMoreScrollListener);
    }

    /**
     * The requested page has arrived (or failed); the next one may be requested.
     */
    public void loadMoreComplete() {
        mLoading = false;
    }

    /**
     * There are no more pages; load more stays off until setNewData.
     */
    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    /**
     * As loadMoreEnd(); gone would hide an end-of-list footer, which this adapter does not show.
     */
    public void loadMoreEnd(boolean gone) {
        loadMoreEnd();
    }

    /**
     * From now on the next page is only requested while the rows fill the RecyclerView (it can
     * scroll), so a short first page does not pull further pages by itself.
     */
    public void disableLoadMoreIfNotFullPage() {
        mLoadOnlyIfFullPage = true;
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        RequestLoadMoreListener listener = mRequestLoadMoreListener;
        // An empty list never asks for a page; nor does one with a request pending or after
        // loadMoreEnd.
        if (listener == null || mLoading || mLoadMoreEnd || mData.isEmpty()) {
            return;
        }
        int lastPosition = RecyclerView.NO_POSITION;
        // Children being removed report NO_POSITION (-1), which the max ignores.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            lastPosition = Math.max(lastPosition, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
        }
        // With 20 items the row at position 19 must be laid out.
        if (lastPosition < getItemCount() - 1) {
            return;
        }
        // Not scrollable in any direction means all rows fit, so the page is not full.
        if (mLoadOnlyIfFullPage && !recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)
                && !recyclerView.canScrollHorizontally(-1) && !recyclerView.canScrollHorizontally(1)) {
            return;
        }
        // Set before posting, so scroll callbacks until the listener runs do not request the same
        // page again.
        mLoading = true;
        // Posted: the listener usually changes the data, which is not allowed during a layout.
        recyclerView.post(listener::onLoadMoreRequested);
    }

    // ----- RecyclerView.Adapter -----

    @Override
    public int getItemCount() {
        if (isShowingEmptyView()) {
            return 1;
        }
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmptyView()) {
            return EMPTY_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            // Every empty-view holder wraps the same mEmptyLayout; it gets no click listener and
            // no adapter.
            return (K) new BaseViewHolder(mEmptyLayout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // All adapters of the app use BaseViewHolder itself as K.
        K holder = (K) new BaseViewHolder(view);
        // Child clicks from addOnClickListener reach the adapter through this.
        holder.mAdapter = this;
        view.setOnClickListener(v -> {
            // Read at click time, so the position follows moves since the row was bound.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, v, position - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        // Position minus headers gives the data index.
        convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    /**
     * Typed by the item, so adapter.getItem(position) in a listener gives the item type.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
