/*
 * Binds order list rows for a RecyclerView through BaseQuickAdapter, using convert to fill one row
 * per OrderListBean. Each bind first hides every action button. A status switch then picks the
 * label and whether product rows show posted weight or remaining weight. Two branches then turn
 * buttons back on: one for a bidding order awaiting payment, and one in setController for orders
 * with status "30" or "40". An expiry check, which depends on the device clock, picks one of two
 * date layouts and adds a day count when expiry is within three days. getProductView builds one
 * nested sub-row per product.
 */
package com.garvitor.fragment.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.OrderListBean;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.StringUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderAdapter extends BaseQuickAdapter<OrderListBean, BaseViewHolder> {
    /**
     * Used only by getProductView to inflate the nested product rows.
     */
    private Context mContext;

    public OrderAdapter(Context context) {
        // The row layout is item_search_order, which SelectOrderAdapter also uses with a different
        // set of its views shown.
        super(R.layout.item_search_order);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListBean item) {
        // Exactly one of the two type badges is visible: transType "10" shows order_type_tra, and
        // any other value shows order_type_pk.
        if (item.transType.equals("10")){
            helper.setGone(R.id.order_type_tra, true);//是否显示，只显示一个就行
            helper.setGone(R.id.order_type_pk,false);
        } else {
            helper.setGone(R.id.order_type_tra, false);//是否显示，只显示一个就行
            helper.setGone(R.id.order_type_pk,true);
        }
        helper.setText(R.id.order_code,item.orderCode);


        //显示 延期申请，推后发货，锁定上涨部分，完成 控制. 第一次默认全部隐藏
        helper.setGone(R.id.status_delay,false);
        helper.setGone(R.id.status_delay2,false);
        helper.setGone(R.id.status_price_lock,false);
        helper.setGone(R.id.status_apply,false);
        helper.setGone(R.id.complete,false);
        // Rows are recycled, so every button is hidden on each bind and the branches below turn
        // back on only the ones that apply. Without this reset, a button shown for one order would
        // stay visible in a reused row.
        helper.addOnClickListener(R.id.status_delay,R.id.status_apply,R.id.status_price_lock,R.id.complete);



        // Roles 0 and 1 get the bottom action bar. Every other role has it hidden, whatever the
        // status logic below turns on inside it.
        int role=App.getUserRole();
        if (role==0||role==1)//交付执行，托运人，显示这块
        {
            helper.setGone(R.id.bottom_control,true);
        }
        else helper.setGone(R.id.bottom_control,false);



        // Maps the status code to a label; an unlisted code keeps the submitted label. Completed,
        // cancelled and expired orders set actWeightShow, so their product rows show posted weight
        // instead of remaining weight.
        String status = "已提交";//默认 全显示已提交
        boolean actWeightShow = false;
        switch (item.status) {
            case "10":
            case "20":
            case "60":
                status = "已提交";
                break;
            case "30":
                status = "已生效";
                break;
            case "40":
                status = "发货中";
                break;
            case "50":
            case "80":
                status = "已完成";
                actWeightShow = true;
                break;
            case "70":
                status = "已取消";
                actWeightShow = true;
                break;
            case "90":
                status = "已过期";
                actWeightShow = true;
                break;
        }
        // The gray colour is reset here because the awaiting-payment branch below paints recycled
        // rows blue.
        helper.setTextColor(R.id.status, Color.parseColor("#666666"));
        //处理特殊 竟价交易 & 审核成功
        if ("30".equals(item.status) && "20".equals(item.transType) && ("10".equals(item.biddingDeductStatus) || "20".equals(item.biddingDeductStatus))) {
            // Status "30" with transType "20" and deduct status "10" or "20" is relabelled
            // awaiting payment and gets the price-lock button. setController is not called in this
            // branch, so the apply and complete buttons stay hidden.
            status = "待支付";
            helper.setTextColor(R.id.status, Color.parseColor("#2973E4"));
            helper.setGone(R.id.status_price_lock,true);//锁定上涨部分

            //商家延期
            if ("10".equals(item.auditBusinessType)){
                helper.setGone(R.id.status_delay,false);
                helper.setGone(R.id.status_delay2,true);
            }else if (TextUtils.isEmpty(item.auditBusinessType)){
                helper.setGone(R.id.status_delay2,false);//自动延期
            }

        } else if ("30".equals(item.status)||"40".equals(item.status)){//其他情况
            setController(helper,item);
        }

        helper.setText(R.id.status, status);

        // The total is formatted to two decimals.
        helper.setText(R.id.total_price, "￥" + NumberUtils.numberToString(item.payAmounts, 2, true));

        helper.setText(R.id.create_date, StringUtils.getStringDateNoSecond(item.createDate));

        //距离过期3天内, 生效状态，删除线展示剩余多少天
        boolean expireConfirm=true;
        // The expiry string must parse as "yyyy-MM-dd HH:mm:ss". If it does not, the
        // ParseException is swallowed and the plain date layout is used.
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=sf.parse(item.expireDate);
            //剩余天数
            long expireTime=date.getTime();
            long todayTime=new Date().getTime();
            // The window is more than 0 and at most 3 days (259,200,000 ms). For example, 36 hours
            // left gives 1.5 days, and ceil turns that into "2 days left". A date already past, or
            // more than three days ahead, falls through to the plain layout.
            if ((expireTime-todayTime)<=24*60*60*1000*3&&(expireTime-todayTime)>0){
                //剩余不超过3天
                helper.setGone(R.id.end_date_view1,false);
                helper.setGone(R.id.end_date_view2,true);

                //剩余多少天
                Double days= Math.ceil((expireTime-todayTime)/(24*60*60*1000f));
                long day=days.longValue();
                helper.setText(R.id.expire_days,"("+"剩余"+day+"天)");
                expireConfirm=false;
            }

        } catch (ParseException e) {

        }
        // Still true when the date is out of the window or failed to parse.
        if (expireConfirm){
            //剩余天数大于3天
            helper.setGone(R.id.end_date_view1,true);
            helper.setGone(R.id.end_date_view2,false);
        }

        helper.setText(R.id.end_date1, StringUtils.getStringDate(item.expireDate));//第一种
        helper.setText(R.id.end_date2, StringUtils.getStringDate(item.expireDate));//第二种
        LinearLayout layout = helper.getView(R.id.product_list_view);
        // Product sub-rows are cleared first, so a recycled row does not build up views from
        // earlier orders.
        layout.removeAllViews();
        for (final OrderListBean.OrderProductBean bean : item.myOrderDetailsAoList) {
            View view = getProductView(bean, actWeightShow);
            layout.addView(view);
        }
    }

    /**
     * 特殊判断只需要处理 其他情况如：延期申请，锁定上涨部分 显示问题
     * @param helper
     * @param item
     */
    private  void setController(BaseViewHolder helper,OrderListBean item){
        //累计已申请发货量
        BigDecimal withdrawlWeight= BigDecimal.ZERO;
        // Totals the weight already applied for shipping across all products, to compare against
        // the order's purchaseWeight.
        for (OrderListBean.OrderProductBean orderProductBean : item.myOrderDetailsAoList) {
            withdrawlWeight=withdrawlWeight
                    .add(orderProductBean.billApplyWeight);

        }


        //延期申请
        if (("10".equals(item.auditBusinessType)||TextUtils.isEmpty(item.auditBusinessType))
                &&!"40".equals(item.orderType)
                &&withdrawlWeight.compareTo(item.purchaseWeight)==-1//订单剩余量大于0
                &&("10".equals(item.distributionType)||"20".equals(item.distributionType)||"30".equals(item.distributionType))) {
            // The apply button needs all of these: audit type "10" or empty, orderType other than
            // "40", distribution "10"/"20"/"30", and applied weight strictly below the purchase
            // weight. For example, with purchase 100 and applied 30+50=80 the button shows; at 100
            // it stays hidden.
            helper.setGone(R.id.status_apply,true);
        }

        //商家延期
        if ("10".equals(item.auditBusinessType)){
            helper.setGone(R.id.status_delay,false);
            helper.setGone(R.id.status_delay2,true);
        }else if (TextUtils.isEmpty(item.auditBusinessType)){
            helper.setGone(R.id.status_delay2,false);//自动延期
        }

        //已完成
        if ("40".equals(item.status)&&item.isClose){
            // Complete appears only for status "40" when isClose is set.
            helper.setGone(R.id.complete,true);
        }
    }

    private View getProductView(final OrderListBean.OrderProductBean bean, boolean actWeightShow) {
        // The view is inflated with no parent, so it gets no layout params from product_list_view
        // before addView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list_info, null);
        TextView name = view.findViewById(R.id.name);
        TextView buy_weight = view.findViewById(R.id.buy_weight);
        TextView act_weight = view.findViewById(R.id.act_weight);
        TextView act_weight_title = view.findViewById(R.id.act_weight_title);
        TextView price = view.findViewById(R.id.price);

        name.setText(bean.skuName);
        String buyWeight = NumberUtils.numberToString(bean.purchaseWeight, 3);
        String actPassWeight;
        if (actWeightShow){//显示过账量
                act_weight_title.setText("过账量");
                actPassWeight =  NumberUtils.numberToString(bean.actPassWeight, 3);
        } else {//显示剩余发货量
            act_weight_title.setText("剩余发货量");
            // Remaining weight is purchase minus applied, clamped at zero. For example, 10
            // purchased and 12 applied gives -2, which is shown as 0.000.
            BigDecimal lastWeight= bean.purchaseWeight.subtract(bean.billApplyWeight);
            //负数转换
            if (lastWeight.compareTo(BigDecimal.ZERO)==-1)
                lastWeight=BigDecimal.ZERO;
            actPassWeight=NumberUtils.numberToString(lastWeight, 3);
        }
        buy_weight.setText(buyWeight + "吨");
        act_weight.setText(actPassWeight + "吨");


        price.setText("￥" + NumberUtils.numberToString(bean.finalPrice, 2, true));
        return view;
    }
}
