/*
 * Binds each vehicle entry to an item_work_car row: it toggles two edge views by the row's
 * position, shows carNo, turns the status code into a warehouse-availability label and turns
 * carStatus into a colored status badge. BaseQuickAdapter calls convert once for each row it
 * binds.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.graphics.Color;

import com.garvitor.R;
import com.garvitor.bean.CarListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class WordCarAdapter extends BaseQuickAdapter<CarListBean, BaseViewHolder> {

    private Context mContext;

    public WordCarAdapter(Context context) {
        super(R.layout.item_work_car);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CarListBean item) {

        int position = helper.getAdapterPosition();
        int size = getItemCount();

        // Both edge views are reset before the position checks because holders are reused; without
        // the reset, a holder that once showed row 0 would keep its flag when rebound to a middle
        // row. A one-item list sets both flags.
        helper.setGone(R.id.view_left, false);
        helper.setGone(R.id.view_right, false);
        if (position == 0) {
            helper.setGone(R.id.view_left, true);
        }
        if (position == size - 1) {
            helper.setGone(R.id.view_right, true);
        }

        helper.setText(R.id.car_num, item.carNo);

        // This default covers every status other than "10" or "30", null included, because equals
        // is called on the literal.
        String wareType = "全部仓库可用";
        if ("10".equals(item.status)) {
            wareType = "仅外设仓库可用";
        }else if ("30".equals(item.status)) {
            wareType = "已驳回";
        }

        helper.setText(R.id.ware_type, wareType);

        String status = "";
        // The badge starts hidden, so an unknown or null carStatus leaves it hidden with empty
        // text.
        helper.setVisible(R.id.status, false);
        if ("10".equals(item.carStatus)) {
            helper.setVisible(R.id.status, true);
            status = "待审核";
            helper.setTextColor(R.id.status, Color.parseColor("#FFA73F"));
        }else if ("20".equals(item.carStatus)) {
            helper.setVisible(R.id.status, true);
            status = "正常";
            helper.setTextColor(R.id.status, Color.parseColor("#4EDDC5"));
        }else if ("30".equals(item.carStatus)) {
            helper.setVisible(R.id.status, true);
            helper.setTextColor(R.id.status, Color.parseColor("#E11B1B"));
            status = "已冻结";
        }

        helper.setText(R.id.status, status);

    }
}
