/*
 * Lists map search results by name and address. Only in type 1 does it also show each result's
 * distance in kilometres.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.MapSearchListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MapAddressAdapter  extends BaseQuickAdapter<MapSearchListBean,BaseViewHolder> {

    private Context mContext;
    /***
     * 1 时显示距离
     * 其他值不显示距离
     */
    private int type;

    public MapAddressAdapter(Context context,int type) {
        super(R.layout.item_addr_info_map);
        mContext = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, MapSearchListBean item) {
        helper.setText(R.id.name,item.name);
        helper.setText(R.id.address,item.address);
        if (type == 1) {
            helper.setGone(R.id.distance, true);
            // The distance is divided by 1000.0 before formatting. For example, 1534 becomes
            // 1.534, which NumberUtils formats with the argument 2 before "km" is appended.
            helper.setText(R.id.distance, NumberUtils.numberToString(item.distance / 1000.0, 2) + "km");
        }else{
            helper.setGone(R.id.distance,false);
        }
    }
}
