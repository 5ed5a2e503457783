/*
 * Shows vehicle rows with the plate number, a warehouse scope derived from status, and the
 * validity date cut to its first word. It also shows an audit label and colour derived from
 * carStatus. The edit button appears only for frozen cars, and its taps go to the adapter's
 * child-click handling.
 */
package com.garvitor.fragment.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garvitor.R;
import com.garvitor.bean.CarListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

public class MyCarAdapter  extends BaseQuickAdapter<CarListBean,BaseViewHolder> {
    private Context mContext;
    public MyCarAdapter(Context context) {
        super(R.layout.item_car_info);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CarListBean item) {
        helper.setText(R.id.car_num,item.carNo);

        // This default applies to every status other than "10" and "30", including null.
        String wareType = "全部仓库可用";
        if("10".equals(item.status))
            wareType = "仅外设仓库可用";
        else if("30".equals(item.status))
            wareType = "已驳回";

        helper.setText(R.id.ware_type,wareType);
        String time = "";
        if(!TextUtils.isEmpty(item.validityDate)){
            // Keeps only the text before the first space; for example, a space at index 10 keeps
            // the first 10 characters. With no space, or a space at index 0, the whole value is
            // shown.
            int index = item.validityDate.indexOf(" ");
            if(index>0)
                time = item.validityDate.substring(0,index);
            else
                time = item.validityDate;
        }
        helper.setText(R.id.car_date,time);
        String status = "";
        // Edit is hidden on each bind so a recycled row doesn't keep it; only carStatus "30" shows
        // it again.
        helper.setGone(R.id.edit,false);
        //“10”//待审核
        //“20”//正常
        //“30”//已冻结
        if("10".equals(item.carStatus)){
            status = "待审核";
            helper.setTextColor(R.id.status, Color.parseColor("#EE9827"));
        }else if("20".equals(item.carStatus)){
            status = "正常";
            helper.setTextColor(R.id.status,Color.parseColor("#333333"));
        }else if("30".equals(item.carStatus)){
            helper.setTextColor(R.id.status,Color.parseColor("#E11B1B"));
            status = "已冻结";
            helper.setGone(R.id.edit,true);
        }

        helper.setText(R.id.status,status);


        helper.addOnClickListener(R.id.edit);
    }
}
