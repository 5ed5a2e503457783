/*
 * Binds each ControlListBean to the control item layout. Its title goes into the text view, and
 * its img is passed as an Integer to GlideUtils, which loads it as a rounded image with the stored
 * Context.
 */
package com.garvitor.fragment.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.R;
import com.garvitor.bean.ControlListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class HomeControlListAdapter extends BaseQuickAdapter<ControlListBean, BaseViewHolder> {
    private Context mContext;
    public HomeControlListAdapter(Context context) {
        super(R.layout.item_home_control_view);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ControlListBean item) {
        helper.setText(R.id.title, item.title);
        GlideUtils.loadRoundImg(mContext, Integer.valueOf(item.img), (ImageView) helper.getView(R.id.img));
    }
}
