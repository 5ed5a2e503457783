/*
 * Shows a selectable list of vehicles and marks the one whose carBuyerId equals the id given at
 * construction. The adapter owns its list: setNewData copies the supplied entries into it and
 * refreshes, so later changes to the caller's list do not affect the rows. getView turns two
 * status codes into a warehouse-usage label and an audit-status label, and trims the validity date
 * to the part before the first space.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.CarListBean;

import java.util.ArrayList;
import java.util.List;

public class SelectCarInfoAdapter extends BaseAdapter {
    /**
     * Created empty and never replaced, so getCount is 0 until setNewData is called.
     */
    private List<CarListBean> carList = new ArrayList<>();
    private Context context;
    private long carId;

    public SelectCarInfoAdapter(Context context, long carId) {
        this.context = context;
        this.carId = carId;
    }

    @Override
    public int getCount() {
        if (carList == null)
            return 0;
        return carList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    /**
     * A null list clears all rows.
     */
    public void setNewData(List<CarListBean> list) {
        carList.clear();
        if (list != null) {
            carList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BorderItemLayout layout;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_select, null);
            layout = new BorderItemLayout();
            layout.car_num = convertView.findViewById(R.id.car_num);
            layout.ware_type = convertView.findViewById(R.id.ware_type);
            layout.time = convertView.findViewById(R.id.time);
            layout.status = convertView.findViewById(R.id.status);
            layout.selected = convertView.findViewById(R.id.selected);

            convertView.setTag(layout);

        } else {
            layout = (BorderItemLayout) convertView.getTag();
        }

        CarListBean item = carList.get(position);
        // Selection is fixed at construction; no method here changes carId, so the checked icon
        // follows only the initial id.
        if (carId == item.carBuyerId) { // 已选中
            layout.selected.setImageResource(R.mipmap.icon_choose);
        } else { // 未选中
            layout.selected.setImageResource(R.mipmap.icon_no_choose);
        }

        layout.car_num.setText(item.carNo);
        String wareType = "全部仓库可用";
        // Status 10 and 30 get their own labels; any other value, including null, shows the
        // all-warehouses label.
        if ("10".equals(item.status)) {
            wareType = "仅外设仓库可用";
        } else if ("30".equals(item.status)) {
            wareType = "已驳回";
        }
        layout.ware_type.setText(wareType);

        String time = "";
        if (!TextUtils.isEmpty(item.validityDate)) {
            // Keeps the text before the first space, so "X Y" becomes "X". When there is no space,
            // or the space is at index 0, the full string is shown.
            int index = item.validityDate.indexOf(" ");
            if (index > 0) {
                time = item.validityDate.substring(0, index);
            } else {
                time = item.validityDate;
            }
        }
        layout.time.setText(time);
        String status = "待审核";
        // carStatus 20 and 30 map to normal and frozen; anything else shows the pending-review
        // label.
        if ("20".equals(item.carStatus)) {
            status = "正常";
        } else if ("30".equals(item.carStatus)) {
            status = "已冻结";
        }
        layout.status.setText(status);

        return convertView;
    }

    class BorderItemLayout {
        public TextView car_num;
        public TextView status;
        public TextView ware_type;
        public TextView time;
        public ImageView selected;
    }
}
