/*
 * Draws category names where one row, chosen by setSelectPosition and starting at 0, gets a white
 * background, the highlight text colour and a visible selection marker. Every other row gets a
 * grey background, plain text and no marker.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.CateListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class CateAdapter extends BaseQuickAdapter<CateListBean.SecondCate,BaseViewHolder> {

    private Context mContext;
    private int position = 0;

    public CateAdapter(Context context){
        super(R.layout.tab_trade_left_item_selector);
        mContext = context;
    }

    /**
     * Only stores the index; the caller must refresh the list for rows to show the new selection.
     */
    public void setSelectPosition(int position){
        if(this.position!=position){
            this.position = position;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CateListBean.SecondCate item) {

        helper.setText(R.id.cate_name,item.shopTypeName);
        // Compares with the holder's current adapter position, so the highlight follows the index,
        // not the item.
        if(position==helper.getAdapterPosition()){
            helper.setBackgroundColor(R.id.layout,mContext.getResources().getColor(R.color.white));
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_2973E4));
            helper.setGone(R.id.selected,true);
        }else{
            helper.setBackgroundColor(R.id.layout,mContext.getResources().getColor(R.color.color_f3f3f3));
            helper.setTextColor(R.id.cate_name,mContext.getResources().getColor(R.color.color_333333));
            helper.setGone(R.id.selected,false);
        }
    }
}
