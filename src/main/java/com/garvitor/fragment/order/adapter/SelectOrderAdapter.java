/*
 * Shows orders in a single-choice picker by reusing the item_search_order row of the order list.
 * Price, status and action buttons are hidden, and a pair of select marks is shown instead. The
 * selection is the orderDetailId held in selectOrderDetailId. Exactly one mark shows per row, the
 * filled one only where the ids match. Each bean carries a single product, so every row gets
 * exactly one product sub-row showing remaining weight.
 */
package com.garvitor.fragment.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.bean.SelectOrderListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.math.BigDecimal;

public class SelectOrderAdapter extends BaseQuickAdapter<SelectOrderListBean, BaseViewHolder> {

    private Context mContext;
    /**
     * Holds the selected orderDetailId; rows with the same id draw as selected.
     */
    private long selectOrderDetailId;

    public SelectOrderAdapter(Context context,long orderDetailId) {
        super(R.layout.item_search_order);
        mContext = context;
        selectOrderDetailId=orderDetailId;
    }


    public void setSelectOrderDetailId(long orderDetailId){
        // A full refresh is needed because the previously selected row has to switch back to the
        // normal mark as well.
        selectOrderDetailId=orderDetailId;
        notifyDataSetChanged();
    }



    @Override
    protected void convert(BaseViewHolder helper, SelectOrderListBean item) {
        if (item.transType.equals("10")){
            helper.setGone(R.id.order_type_tra, true);//是否显示，只显示一个就行
            helper.setGone(R.id.order_type_pk,false);
        } else {
            helper.setGone(R.id.order_type_tra, false);
            helper.setGone(R.id.order_type_pk,true);
        }
        helper.setText(R.id.order_code,item.orderCode);



        // Hidden on every bind, since the shared layout shows these views in the order list.
        helper.setGone(R.id.total_price,false);
        //显示 延期申请，推后发货，锁定上涨部分，完成 控制. 第一次默认全部隐藏
        helper.setGone(R.id.status_delay,false);
        helper.setGone(R.id.status_delay2,false);
        helper.setGone(R.id.status_price_lock,false);
        helper.setGone(R.id.status_apply,false);
        helper.setGone(R.id.status,false);
        helper.setGone(R.id.order_select_view,true);
        // A plain long comparison, so only a row whose orderDetailId equals the held id shows the
        // filled mark.
        if (selectOrderDetailId==item.orderDetailId){
            helper.setGone(R.id.order_selected,true);
            helper.setGone(R.id.order_select_normal,false);
        }else {
            helper.setGone(R.id.order_selected,false);
            helper.setGone(R.id.order_select_normal,true);
        }


        // Both dates use getStringDate, without OrderAdapter's no-seconds creation format or its
        // expiry countdown.
        helper.setText(R.id.create_date, StringUtils.getStringDate(item.createDate));
        helper.setText(R.id.end_date1, StringUtils.getStringDate(item.expireDate));//第一种

        //判断配货方式
        String sendType="汽运自提";
        switch (item.distributionType){//10汽运自提 20汽运送货 30货权转移 40船运自提 50船运送货 60铁运送货
            case "10":sendType="汽运自提";break;
            case "20":sendType="汽运送货";break;
            case "30":sendType="货权转移";break;
            case "40":sendType="船运自提";break;
            case "50":sendType="船运送货";break;
            case "60":sendType="铁运送货";break;
        }
        helper.setGone(R.id.select_send_type,true);
        helper.setText(R.id.select_send_type,sendType);


        LinearLayout layout = helper.getView(R.id.product_list_view);
        // Cleared before adding, so a recycled row keeps only this bean's single product view.
        layout.removeAllViews();

        View view = getProductView(item);
        layout.addView(view);
    }


    /**
     * Builds one product sub-row like OrderAdapter's remaining-weight case, but reads the
     * order-level bean directly.
     */
    private View getProductView(final SelectOrderListBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list_info, null);
        TextView name = view.findViewById(R.id.name);
        TextView buy_weight = view.findViewById(R.id.buy_weight);
        TextView act_weight = view.findViewById(R.id.act_weight);
        TextView act_weight_title =view.findViewById(R.id.act_weight_title);
        TextView price = view.findViewById(R.id.price);

        name.setText(bean.skuName);
        act_weight_title.setText("剩余发货量");
        String buyWeight = NumberUtils.numberToString(bean.purchaseWeight, 3);

        //计算订单剩余量
        BigDecimal lastWeight= bean.purchaseWeight.subtract(bean.billApplyWeight);
        //负数转换
        if (lastWeight.compareTo(BigDecimal.ZERO)==-1)
            lastWeight=BigDecimal.ZERO;
        String actPassWeight=NumberUtils.numberToString(lastWeight, 3);


        buy_weight.setText(buyWeight + "吨");
        act_weight.setText(actPassWeight + "吨");


        price.setText("￥" + NumberUtils.numberToString(bean.finalPrice, 2, true));
        return view;
    }
}
