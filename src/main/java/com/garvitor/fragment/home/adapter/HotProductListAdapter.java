/*
 * Binds each HomeListBean to the grid cell that HomeHotProductListFragment shows. It puts picName
 * in the name view and loads picFileUrl as a rounded image.
 */
package com.garvitor.fragment.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.R;
import com.garvitor.bean.HomeListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

/**
 * 热门商品列表
 */
public class HotProductListAdapter extends BaseQuickAdapter<HomeListBean, BaseViewHolder> {
    private Context mContext;
    public HotProductListAdapter(Context context) {
        super(R.layout.item_hot_product);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListBean item) {
        helper.setText(R.id.hot_product_name, item.picName);
        // The 8 goes through UIUtils.dip2px before reaching GlideUtils, whereas the category
        // adapter passes its 12 unconverted.
        GlideUtils.loadRoundImg(mContext, item.picFileUrl, (ImageView) helper.getView(R.id.hot_product_img), UIUtils.dip2px(8));
    }
}
