/*
 * Binds a search result row with the same rules as the product grid. It shows a sold-out overlay
 * when ispublish is 0 and a login hint for logged-out users. It shows a non-member or no-quote
 * hint for baseprice -1, 0 or istender 1, and otherwise the price with two decimals.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.ProductListBean;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.math.BigDecimal;

public class ProductSearchAdapter extends BaseQuickAdapter<ProductListBean,BaseViewHolder> {

    private Context mContext;

    public ProductSearchAdapter(Context context){
        super(R.layout.item_search_product);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductListBean item) {

        if(item.ispublish == 0){
            helper.setGone(R.id.soldout_view,true);
        }else{
            helper.setGone(R.id.soldout_view,false);
        }

        if (App.isLogin()) {
            // The hint is shown and the price hidden by default; only the priced branch below
            // swaps them, so each bind resets what a recycled row held.
            helper.setGone(R.id.price_view, false);
            helper.setGone(R.id.price_hint, true);
            // Order matters: baseprice -1 with istender 1 shows the non-member hint, not the
            // no-quote hint. baseprice must not be null here.
            if (item.baseprice.compareTo(BigDecimal.valueOf(-1)) == 0) {
                //不是企业会员
                helper.setText(R.id.price_hint, "非企业会员");
            } else if (item.baseprice.compareTo(BigDecimal.ZERO) == 0
                    || item.istender == 1) {
                //暂无报价(投标用的商品)
                helper.setText(R.id.price_hint, "暂无报价");
            } else {
                helper.setGone(R.id.price_view, true);
                helper.setGone(R.id.price_hint, false);
                helper.setText(R.id.money, NumberUtils.numberToString(item.baseprice, 2, true));
            }
        } else {
            helper.setGone(R.id.price_view, false);
            helper.setGone(R.id.price_hint, true);
            helper.setText(R.id.price_hint, "登录查看价格");
        }

        helper.setText(R.id.name,item.spuname);

        GlideUtils.loadRoundImg(mContext,item.spupicturepath,(ImageView)helper.getView(R.id.img), 12);

    }
}
