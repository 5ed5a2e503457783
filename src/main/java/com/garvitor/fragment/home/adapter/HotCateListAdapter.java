/*
 * Binds each HomeListBean to the hot-category item: picName goes into the name view and picFileUrl
 * is loaded as a rounded image through GlideUtils. The 12 is passed as it is, with no dip2px
 * conversion, unlike the hot product adapter.
 */
package com.garvitor.fragment.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.R;
import com.garvitor.bean.HomeListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class HotCateListAdapter extends BaseQuickAdapter<HomeListBean, BaseViewHolder> {
    private Context mContext;

    public HotCateListAdapter(Context context) {
        super(R.layout.item_hot_cate);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListBean item) {
        helper.setText(R.id.hot_cate_name, item.picName);
        GlideUtils.loadRoundImg(mContext, item.picFileUrl, (ImageView) helper.getView(R.id.hot_cate_img), 12);
    }
}
