/*
 * Binds each control entry to an item_work_other_view row: it sets the title text and loads the
 * img value into the ImageView as a rounded image through GlideUtils, using the stored context.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.R;
import com.garvitor.bean.ControlListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class WorkControlListAdapter extends BaseQuickAdapter<ControlListBean, BaseViewHolder> {
    private Context mContext;

    public WorkControlListAdapter(Context context) {
        super(R.layout.item_work_other_view);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ControlListBean item) {
        helper.setText(R.id.title,item.title);
        GlideUtils.loadRoundImg(mContext,item.img,(ImageView)helper.getView(R.id.img));
    }
}
