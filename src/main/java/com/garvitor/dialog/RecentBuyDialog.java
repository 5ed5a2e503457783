/*
 * Bottom sheet listing recently bought products, with one inflated row per RecentBuyListBean in a
 * LinearLayout. setUiBeforShow rebuilds the rows from the list given to the constructor.
 * getRecentView decides each row's price area, and a row's click either warns that the item is
 * sold out or closes the sheet and hands the bean to the ItemClickListener. The cancel button
 * forwards to the plain click listener before closing.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;
import com.garvitor.bean.RecentBuyListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

public class RecentBuyDialog extends BottomBaseDialog<RecentBuyDialog> {

    private List<RecentBuyListBean> list;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private TextView tv_cancel;
    private LinearLayout recent_list;
    private ItemClickListener itemClickListener;
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Callback for a tapped row whose item is still published; it runs only after the sheet has
     * been dismissed.
     */
    public interface ItemClickListener {
        /**
         * 列表点击
         * @param bean
         */
        void itemCLick(RecentBuyListBean bean);

    }


    public RecentBuyDialog(Context context , List<RecentBuyListBean> list) {
        super(context);
        mContext = context;
        this.list = list;
    }

    @Override
    public View onCreateView() {
        padding(0, 450, 0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.dialog_recent_buy, null);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        recent_list = view.findViewById(R.id.recent_list);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        tv_cancel.setOnClickListener(v -> {
            if(mOnClickListener != null){
                mOnClickListener.onClick(v);
            }
            dismiss();
        });

        // Clearing first keeps rows from doubling if setUiBeforShow runs again on the same dialog.
        recent_list.removeAllViews();
        //添加其他数据
        if(list != null && !list.isEmpty()){
            // A null or empty list leaves the sheet with only the cancel button.
            for (RecentBuyListBean bean : list){
                View recentView = getRecentView(bean);
                recentView.setOnClickListener(v -> {
                    // ispublish 0 marks sold out: the toast shows and the sheet stays open. Any
                    // other value dismisses the sheet before calling back.
                    if(bean.ispublish == 0){
                        ToastUtils.show(getContext(), "当前产品已售罄");
                    }else{
                        dismiss();
                        if(itemClickListener != null){
                            itemClickListener.itemCLick(bean);
                        }
                    }
                });
                recent_list.addView(recentView);
            }
        }
    }

    private View getRecentView(RecentBuyListBean bean){
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_buy, null);

        ImageView img = itemView.findViewById(R.id.img);
        View soldout_view = itemView.findViewById(R.id.soldout_view);
        View price_view = itemView.findViewById(R.id.price_view);
        TextView name = itemView.findViewById(R.id.name);
        TextView money = itemView.findViewById(R.id.money);
        TextView priceHint = itemView.findViewById(R.id.price_hint);

        GlideUtils.loadRoundImg(getContext(), bean.spupicturepath, img, 12);
        // The sold-out overlay is set apart from the price branch below, so a sold-out row can
        // still show a price.
        if(bean.ispublish == 0){
            soldout_view.setVisibility(View.VISIBLE);
        }else{
            soldout_view.setVisibility(View.GONE);
        }
        name.setText(bean.spuname);
        // Defaults are hint shown and price hidden; only the last branch swaps them.
        priceHint.setVisibility(View.VISIBLE);
        price_view.setVisibility(View.GONE);

        // Branch order matters here. null is tested before compareTo so it cannot throw, -1 marks
        // a non-member, and istender is consulted only when the price is neither -1 nor 0.
        // compareTo ignores scale, so a price of 0.00 matches ZERO where equals would not.
        if (bean.baseprice == null){
            //暂无报价
            priceHint.setText("暂无报价");
        }else if (bean.baseprice.compareTo(BigDecimal.valueOf(-1)) == 0){
            //非企业会员
            priceHint.setText("非企业会员");
        }else if (bean.baseprice.compareTo(BigDecimal.ZERO) == 0){
            //暂无报价
            priceHint.setText("暂无报价");
        }else if (bean.istender == 1) {
            //暂无报价
            priceHint.setText("暂无报价");
        }else {
            //正常报价
            priceHint.setVisibility(View.GONE);
            price_view.setVisibility(View.VISIBLE);
            // Example: baseprice 12.5 with istender 0 reaches this branch, and the formatted
            // amount replaces the hint.
            money.setText(NumberUtils.numberToString(bean.baseprice, 2, true));
        }

        return itemView;
    }

}
