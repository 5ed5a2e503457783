/*
 * Lists the products of one cart group in a ListView-style adapter, binding a checkbox, image,
 * name, unit price and purchase weight from each CartListBean. Checking a row writes the bean's
 * isSelect and calls the CheckChangeListener set by the owning adapter. Weight changes from the
 * dialog, the plus button and the minus button all go through updateCartWeight. That method posts
 * the new weight, refetches the whole cart, and copies the server's prices and the new weight into
 * the local bean before redrawing.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CartListBean;
import com.garvitor.dialog.CartEditWeightDialog;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;

public class CartProductAdapter extends BaseAdapter {

    Context context;
    /**
     * Shared with the owning group adapter, which sees isSelect and weight changes written into
     * these beans.
     */
    List<CartListBean> list;

    public CartProductAdapter(Context context, List<CartListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if(list ==null){
            return 0;
        }
        return list.size();
    }

    private CheckChangeListener listener;

    public void setOnCheckChangeListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached as its tag; recycled rows reuse
        // that holder.
        BorderItemLayout layout = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_cart_product, null);
            layout = new BorderItemLayout();
            layout.product_check = (CheckBox) convertView
                    .findViewById(R.id.product_check);
            layout.product_img = (ImageView) convertView
                    .findViewById(R.id.product_img);
            layout.product_name = (TextView) convertView
                    .findViewById(R.id.product_name);
            layout.money = (TextView) convertView.findViewById(R.id.money);
            layout.weight = (TextView) convertView.findViewById(R.id.weight);
            layout.cart_minus = (ImageView) convertView
                    .findViewById(R.id.cart_minus);
            layout.cart_add = (ImageView) convertView.findViewById(R.id.cart_add);
            convertView.setTag(layout);
        } else {
            layout = (BorderItemLayout) convertView.getTag();
        }
        CartListBean bean = list.get(position);
        layout.product_check.setChecked(bean.isSelect);
        GlideUtils.loadRoundImg(context, bean.mainImgUrl, layout.product_img,12);
        layout.product_name.setText(bean.skuName);

        // Shows finalPriceNew when set, otherwise finalPrice, with two decimals; the weight is
        // shown with three.
        BigDecimal priceTmp = bean.finalPriceNew;
        if(priceTmp==null){
            priceTmp = bean.finalPrice;
        }
        String price = NumberUtils.numberToString(priceTmp, 2, true);
        layout.money.setText(price);
        String weightStr = NumberUtils.numberToString(bean.purchaseWeight,3);
        layout.weight.setText(weightStr);
        // Listeners are set again on every bind so they capture this position's bean, not the bean
        // from an earlier use of a recycled row.
        layout.product_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // On a recycled row, the setChecked above can fire the previous bind's listener;
            // isPressed limits the change to real taps.
            if(buttonView.isPressed()){
                bean.isSelect = isChecked;
                if(listener!=null){
                    listener.checkChange();
                }
            }
        });
        layout.weight.setOnClickListener(v -> {
            // The dialog starts from the current weight, and the value it returns goes to the
            // server as given.
            CartEditWeightDialog dialog = new CartEditWeightDialog(context,bean.purchaseWeight);
            dialog.setOnClickListener(weight -> updateCartWeight(bean,weight));
            dialog.show();
        });
        layout.cart_add.setOnClickListener(v->{
            cartAdd(bean);
        });

        layout.cart_minus.setOnClickListener(v->{
            cartMinus(bean);
        });
        return convertView;
    }

    /**
     * A missing weight counts as zero, so the first tap on plus requests a weight of 1.
     */
    private void cartAdd(CartListBean bean){
        BigDecimal weight = bean.purchaseWeight;
        if(weight==null){
            weight = BigDecimal.ZERO;
        }
        weight = weight.add(BigDecimal.ONE);
        updateCartWeight(bean,weight);
    }

    private void cartMinus(CartListBean bean){
        BigDecimal weight = bean.purchaseWeight;
        if(weight==null){
            weight = BigDecimal.ZERO;
        }
        weight = weight.subtract(BigDecimal.ONE);
        // Rejects any result not above zero. For example, 1 becomes 0 and 0.5 becomes -0.5; both
        // show a toast and send nothing. By contrast, 2.5 becomes 1.5 and is sent.
        if(weight.compareTo(BigDecimal.ZERO)!=1){
            ToastUtils.show(context,"请输入正确的数量");
            return;
        }
        updateCartWeight(bean,weight);
    }

    /**
     * The local bean changes only after both requests succeed. A failed update shows the server's
     * message, and a failed list request changes nothing.
     */
    private void updateCartWeight(CartListBean bean,BigDecimal weight){
        String url = OnlineService.getCartUpdateUrl();
        JSONObject params = new JSONObject();
        params.put("shoppingId",bean.shoppingId);
        params.put("purchaseWeight",weight);
        OkHttpUtils.postOkhttpRequest(url, params.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(context,msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject result = JSONObject.parseObject(data);
                if(result!=null){
                    // The id in the update response is compared as text with each shoppingId to
                    // find this line in the refreshed cart.
                    String productId = result.getString("id");
                    String url = OnlineService.getCartListUrl();
                    OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
                        @Override
                        public void onWhFailure(Call call, String msg) {

                        }

                        @Override
                        public void onWhSuccess(Call call, String data) {
                            BasePageListBean<List<CartListBean>> cartBean = JSON.parseObject(data,
                                    new TypeReference<BasePageListBean<List<CartListBean>>>(){});
                            if (cartBean != null && cartBean.results != null && cartBean.results.size() > 0) {
                                for (List<CartListBean> list : cartBean.results) {
                                    if (list != null && list.size() > 0) {
                                        for (CartListBean listBean : list) {
                                            if(String.valueOf(listBean.shoppingId).equals(productId)){
                                                BigDecimal priceUnit = listBean.finalPriceNew;
                                                // Copies both price fields so the next getView
                                                // applies the same finalPriceNew-then-finalPrice
                                                // choice to the fresh values.
                                                bean.finalPrice = listBean.finalPrice;
                                                bean.finalPriceNew = listBean.finalPriceNew;
                                                if(priceUnit==null){
                                                    priceUnit = listBean.finalPrice;
                                                }
                                                bean.purchaseWeight = weight;
                                                // The line total is unit price times weight; for
                                                // example, 12.50 times 3 gives 37.50.
                                                bean.finalAmounts = priceUnit.multiply(weight);
                                                notifyDataSetChanged();
                                                // Stops scanning this group only; the remaining
                                                // groups are still walked.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Fired after a user changes an item's selection, so the owner can recompute its group
     * checkbox.
     */
    public interface CheckChangeListener {
        void checkChange();
    }

    public interface CartWeightEditListener {
        void weightSuccess(BigDecimal weight);
    }

    /**
     * Per-row view holder.
     */
    class BorderItemLayout {
        public CheckBox product_check;
        public ImageView product_img;
        public TextView product_name;
        public TextView money;
        public TextView weight;
        public ImageView cart_minus;
        public ImageView cart_add;
    }
}
