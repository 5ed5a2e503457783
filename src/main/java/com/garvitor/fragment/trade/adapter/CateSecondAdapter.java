/*
 * Shows category names and colours the row at the stored index, 0 at start, with the highlight
 * colour and every other row with the plain one.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.CateListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class CateSecondAdapter extends BaseQuickAdapter<CateListBean.SecondCate,BaseViewHolder> {

    private Context mContext;
    private int position = 0;

    public CateSecondAdapter(Context context){
        super(R.layout.tab_trade_left_item_normal);
        mContext = context;
    }

    /**
     * Stores the index without redrawing; rows change colour only when they are rebound after a
     * refresh.
     */
    public void setSelectPosition(int position){
        if(this.position!=position){
            this.position = position;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CateListBean.SecondCate item) {

        helper.setText(R.id.cate_name,item.shopTypeName);
        // Both branches set a colour, so a recycled row never keeps the highlight from its earlier
        // position.
        if(position==helper.getAdapterPosition()){
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_2973E4));
        }else{
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_333333));
        }
    }
}
