/*
 * Applies the same selection highlight as the second-level list, over CateBean items with the same
 * row layout: the row at the stored index, 0 at start, gets the highlight text colour.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.CateBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class CateThirdAdapter extends BaseQuickAdapter<CateBean,BaseViewHolder> {

    private Context mContext;
    private int position = 0;

    public CateThirdAdapter(Context context){
        super(R.layout.tab_trade_left_item_normal);
        mContext = context;
    }

    /**
     * Takes effect on rows only when they are next bound.
     */
    public void setSelectPosition(int position){
        if(this.position!=position){
            this.position = position;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CateBean item) {

        helper.setText(R.id.cate_name,item.shopTypeName);
        // Every row sets its colour on each bind, so reused rows drop a stale highlight.
        if(position==helper.getAdapterPosition()){
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_2973E4));
        }else{
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_333333));
        }
    }
}
