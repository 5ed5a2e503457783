/*
 * Renders the cart as groups: one row for each inner list of CartListBean, with a header from the
 * group's first item, a group checkbox and a nested CartProductAdapter over the same list. All
 * selection state lives in each bean's isSelect flag, which the group checkbox, the nested rows
 * and the outer listener share. Outside edit mode, selecting anything in one group clears every
 * other group; in edit mode, groups are selected independently.
 */
package com.garvitor.fragment.trade.adapter;

import android.content.Context;

import com.garvitor.R;
import com.garvitor.bean.CartListBean;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class CartListAdapter extends BaseQuickAdapter<List<CartListBean>,BaseViewHolder> {

    private Context mContext;
    private boolean isEdit = false;

    public CartListAdapter(Context context,List<List<CartListBean>> data){
        super(R.layout.item_shopping_car,data);
        mContext = context;
    }

    public void setCartEdit(boolean isEdit){
        this.isEdit = isEdit;
    }

    private CartProductAdapter.CheckChangeListener listener;

    public void setOnCheckChangeListener(CartProductAdapter.CheckChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, List<CartListBean> item) {
        // Each group must hold at least one item, because the header reads the first one.
        CartListBean product = item.get(0);

        String header = "销售专员:"+ product.saleMenName+" "+product.orderTypeName+"/"+product.payTypeName+"/"+product.sendTypeName;

        helper.setText(R.id.cart_header,header);

        helper.setChecked(R.id.cart_group_check,isAllSelect(item));
        helper.setOnCheckedChangeListener(R.id.cart_group_check, (buttonView, isChecked) -> {
            // On a recycled row, setChecked can fire the listener left over from the previous
            // bind; isPressed limits the cascade to real taps.
            if(buttonView.isPressed()){
                for (CartListBean bean : item) {
                    bean.isSelect = isChecked;
                }
                if(!isEdit){
                    setCartSelectData(helper.getAdapterPosition());
                }
                if(listener!=null){
                    listener.checkChange();
                }
                // A full refresh redraws the cleared groups and rebuilds this row's nested list
                // with the new flags.
                notifyDataSetChanged();
            }
        });
        setAdapter(helper,item);
    }

    private void setAdapter(BaseViewHolder helper,List<CartListBean> item){
        // A new nested adapter is made on every bind over the same list object, so flags it
        // changes are seen here.
        CartProductAdapter adapter = new CartProductAdapter(mContext,item);
        helper.setAdapter(R.id.cart_product_list,adapter);
        adapter.setOnCheckChangeListener(()->{
            // This programmatic setChecked is not pressed, so the group listener does not cascade
            // back onto the items.
            helper.setChecked(R.id.cart_group_check,isAllSelect(item));
            if(!isEdit){
                setCartSelectData(helper.getAdapterPosition());
                notifyDataSetChanged();
            }
            if(listener!=null){
                listener.checkChange();
            }
        });
    }

    /**
     * Clears isSelect on every item of every group except the one at position. For example, with
     * three groups and position 1, groups 0 and 2 end fully unselected.
     */
    private void setCartSelectData(int position){
        for(int i=0;i<mData.size();i++){
            if(i!=position){
                List<CartListBean> cartList = mData.get(i);
                for (CartListBean list : cartList) {
                    list.isSelect = false;
                }
            }
        }
    }

    private boolean isAllSelect(List<CartListBean> item){
        boolean isAll = true;
        for (CartListBean bean : item) {
            if(!bean.isSelect){
                isAll = false;
                break;
            }
        }
        return isAll;
    }

}
