/*
 * Binds a product grid row: name, rounded image, a sold-out overlay when ispublish is 0, and a
 * price area that depends on login and baseprice. Logged-out users, non-members and unquoted items
 * see a text hint instead of a price. Only a logged-in user sees the formatted amount, and only
 * when baseprice is neither -1 nor 0 and istender is not 1.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.ProductListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.math.BigDecimal;

public class ProductListAdapter extends BaseQuickAdapter<ProductListBean,BaseViewHolder> {

    private Context mContext;

    public ProductListAdapter(Context context){
        super(R.layout.tab_trade_right_item);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductListBean item) {

        if(item.ispublish == 0){
            helper.setGone(R.id.soldout_view,true);
        }else{
            helper.setGone(R.id.soldout_view,false);
        }

        // baseprice must be non-null once logged in. The -1 check runs first, so baseprice -1 with
        // istender 1 shows the non-member hint.
        if (App.isLogin()) {
            helper.setGone(R.id.price_view, false);
            helper.setGone(R.id.price_hint, true);
            if (item.baseprice.compareTo(BigDecimal.valueOf(-1)) == 0) {
                //不是企业会员
                helper.setText(R.id.price_hint, "非企业会员");
            } else if (item.baseprice.compareTo(BigDecimal.ZERO) == 0
                    || item.istender == 1) {
                //暂无报价(投标用的商品)
                helper.setText(R.id.price_hint, "暂无报价");
            } else {
                // Swaps visibility back, since the defaults above show the hint and hide the
                // price.
                helper.setGone(R.id.price_view, true);
                helper.setGone(R.id.price_hint, false);
                helper.setText(R.id.product_money, NumberUtils.numberToString(item.baseprice, 2, true));
            }
        } else {
            helper.setGone(R.id.price_view, false);
            helper.setGone(R.id.price_hint, true);
            helper.setText(R.id.price_hint, "登录查看价格");
        }

        helper.setText(R.id.product_title,item.spuname);

        // The corner radius is 12 dp converted to pixels.
        GlideUtils.loadRoundImg(mContext,item.spupicturepath,(ImageView)helper.getView(R.id.img), UIUtils.dip2px(12));

    }
}
