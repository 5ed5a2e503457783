/*
 * Shows the logged-in user's cart as groups of items, lets the user tick items to see a running
 * total, and offers an edit mode for bulk select and delete. onViewCreated binds the views, builds
 * the adapter over the shared cartList, starts the fetch and then wires the listeners. Each
 * successful fetch clears and refills cartList in place, then recounts items to switch between the
 * list and the empty view. Selection is kept in each item's isSelect flag, which getSelectCart,
 * isAllSelect and setSelectPrice read back. Checkout posts the selected ids for a server check
 * before opening the submit page, while delete posts them and reloads the list.
 */
package com.garvitor.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.CartListBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.trade.adapter.CartListAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
* 功    能:购物车
*/
public class ShoppingCartFragment extends BaseFragment{
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private TextView cart_num;
    private TextView cart_edit;
    private TextView to_trade;
    private RecyclerView cart_list;
    private View cart_empty_view;
    private View all_check_view;
    private View balance_view;
    private View bottom_control;
    private CheckBox all_check;
    private TextView total_price;
    private TextView to_balance;
    private TextView delete;

    /**
     * One inner list per entry of the server's results, each holding that group's items; it is
     * cleared and refilled rather than replaced, since the adapter was built around this list
     * object.
     */
    private List<List<CartListBean>> cartList = new ArrayList<>();
    /**
     * In edit mode the total is pinned to 0.00, and item checkbox changes update the select-all
     * box instead of the total.
     */
    private boolean isEdit = false;//当前是否为编辑状态
    private CartListAdapter adapter;

    /**
     * Total item count across all groups, set by setCartData; while it is 0 the edit toggle does
     * nothing.
     */
    private int cartNum = 0;

    public static ShoppingCartFragment newInstance(String content){
        Bundle arguments=new Bundle();
        arguments.putString(EXTRA_CONTENT,content);
        ShoppingCartFragment tabContentFragment=new ShoppingCartFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView=inflater.inflate(R.layout.fragment_shopping_cart,null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        cart_num = view.findViewById(R.id.cart_num);
        cart_edit = view.findViewById(R.id.cart_edit);
        to_trade = view.findViewById(R.id.to_trade);
        cart_list = view.findViewById(R.id.cart_list);
        cart_empty_view = view.findViewById(R.id.cart_empty_view);
        all_check_view = view.findViewById(R.id.all_check_view);
        balance_view = view.findViewById(R.id.balance_view);
        bottom_control = view.findViewById(R.id.bottom_control);
        all_check = view.findViewById(R.id.all_check);
        total_price = view.findViewById(R.id.total_price);
        to_balance = view.findViewById(R.id.to_balance);
        delete = view.findViewById(R.id.delete);

        mTitleView.setText("购物车");
        mTitleView.setTextColor(getResources().getColor(R.color.white));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        cart_list.setLayoutManager(linearLayoutManager);
        // The adapter is given cartList itself, so a later clear/addAll followed by
        // notifyDataSetChanged is how the rows are refreshed.
        adapter = new CartListAdapter(getContext(),cartList);
        adapter.bindToRecyclerView(cart_list);

        //获取购物车列表
        getCartList();

        setListener();
    }

    private void setListener(){

        // Entering edit mode shows select-all (pre-set from the current selection) and delete in
        // place of checkout. Leaving it unticks every item first, so the recomputed total starts
        // from zero.
        cart_edit.setOnClickListener(v -> {
            if(cartNum>0){
                isEdit = !isEdit;
                if(isEdit){
                    cart_edit.setText("完成");
                    all_check_view.setVisibility(View.VISIBLE);
                    all_check.setChecked(isAllSelect());
                    delete.setVisibility(View.VISIBLE);
                    balance_view.setVisibility(View.GONE);
                    adapter.setCartEdit(true);
                    setSelectPrice();
                }else{
                    cart_edit.setText("编辑");
                    all_check_view.setVisibility(View.GONE);
                    all_check.setChecked(false);
                    delete.setVisibility(View.GONE);
                    balance_view.setVisibility(View.VISIBLE);
                    adapter.setCartEdit(false);
                    setAllSelect(false);
                    setSelectPrice();
                }
            }

        });

        // The isPressed check lets only real taps reach setAllSelect; the setChecked calls made by
        // the edit toggle and the adapter callback also fire this listener and would otherwise
        // overwrite every item's selection.
        all_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()){
                setAllSelect(isChecked);
            }
        });

        // Fired by the adapter when an item's selection changes. In edit mode it keeps select-all
        // in step; otherwise it recomputes the checkout total.
        adapter.setOnCheckChangeListener(() -> {
            if(isEdit){
                //是否组成员全部选中
                all_check.setChecked(isAllSelect());
            }else{
                setSelectPrice();
            }
        });

        to_trade.setOnClickListener(v -> {
            // Asks other screens to switch to the trade area via the event bus, then clears the
            // back fragments.
            EventBus.getDefault().post(new WHEvent(WHEvent.JUMP_TO_TRADE));
            clearBackFragment();
        });

        delete.setOnClickListener(v -> {
            // An empty string means nothing is ticked, so the user gets a prompt and no dialog is
            // shown.
            String ids = getSelectCart();
            if(TextUtils.isEmpty(ids)){
                ToastUtils.show(getContext(),"请选择要删除的商品");
                return;
            }
            CommTipDialog dialog = new CommTipDialog(getContext());
            dialog.setOnClickListener(view -> {
                int viewId = view.getId();
                // Only the dialog's OK view triggers the delete request; any other click does
                // nothing here.
                if(viewId == R.id.tv_ok){
                    cartDelete(ids);
                }
            });
            dialog.show();
            dialog.setContent("确定删除选择的商品？");
        });

        to_balance.setOnClickListener(v -> {
            String ids = getSelectCart();
            if(TextUtils.isEmpty(ids)){
                ToastUtils.show(getContext(),"请选择要结算的商品");
                return;
            }
            balanceCheck(ids);
        });

    }

    /**
     * 获取购物车列表
     */
    private void getCartList(){
        // When not logged in no request is made and the current list is left as it is; a failed
        // request is also ignored, leaving the list unchanged.
        if(App.isLogin()){
            String url = OnlineService.getCartListUrl();
            OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    // The payload is a page bean whose results field holds the list of item
                    // groups.
                    BasePageListBean<List<CartListBean>> cartBean = JSON.parseObject(data,new TypeReference<BasePageListBean<List<CartListBean>>>(){});
                    cartList.clear();
                    cartList.addAll(cartBean.results);
                    adapter.notifyDataSetChanged();
                    // Runs after the adapter refresh so the count label and the empty view match
                    // the new contents.
                    setCartData();
                }
            });
        }
    }

    /**
     * 结算前校验，通过后进入提交页
     */
    private void balanceCheck(String ids){
        String url = OnlineService.getCartBalanceCheckUrl();
        JSONObject object = new JSONObject();
        // ids is the comma-joined string from getSelectCart, e.g. "12,15".
        object.put("ids",ids);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(),msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // Reached only after the server accepts the check; from=1 marks a cart checkout,
                // and the same ids string is passed on.
                Request request = new Request(SubmitTradeFragment.class);
                request.putExtra("from",1);//1:购物车提交
                request.putExtra("data",ids);
                startFragment(request);
            }
        });
    }

    /**
     * 购物车删除
     */
    private void cartDelete(String ids){
        String url = OnlineService.getCartDeleteUrl();
        JSONObject object = new JSONObject();
        object.put("ids",ids);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(),msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The reload re-runs setCartData, so removing the last items switches to the empty
                // view.
                ToastUtils.show(getContext(),"删除成功");
                //刷新列表
                getCartList();
            }
        });
    }

    /**
     * 获取已选择购物车id
     */
    private String getSelectCart(){
        // Joins the shoppingId of each selected item with commas. For items 7 (ticked), 9
        // (unticked) and 11 (ticked) the builder holds "7,11," and returns "7,11". With nothing
        // selected it returns "", which callers treat as no choice.
        StringBuilder sb = new StringBuilder();
        if(cartList!=null && cartList.size()>0){
            for(List<CartListBean> list : cartList){
                if(list!=null && list.size()>0){
                    for(CartListBean bean : list){
                        if(bean.isSelect){
                            sb.append(bean.shoppingId);
                            sb.append(",");
                        }
                    }
                }
            }
        }
        if(sb.length()>0){
            // Drops the trailing comma left by the loop.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 是否全部选中
     */
    private boolean isAllSelect(){
        // Starts false so an empty cart never reads as all selected; otherwise it stays true only
        // if every item in every group is ticked, and a group with no items changes nothing.
        boolean isAllSelect = false;
        if(cartList.size() > 0){
            isAllSelect = true;
            for(List<CartListBean> list : cartList){
                for(CartListBean bean : list){
                    if(!bean.isSelect){
                        isAllSelect = false;
                        break;//有一个没有选中就为假
                    }
                }
                // The inner break only leaves the current group; this stops the outer loop as
                // well.
                if(!isAllSelect){
                    break;
                }
            }
        }
        return isAllSelect;
    }

    /**
     * 全部选中/取消选中
     */
    private void setAllSelect(boolean isSelect){
        // Sets the flag on every item, then redraws the rows; an empty cart is left alone.
        if(cartList.size() > 0){
            for(List<CartListBean> list : cartList){
                for(CartListBean bean : list){
                    bean.isSelect = isSelect;
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 设置已选商品合计金额
     */
    private void setSelectPrice(){
        BigDecimal price = BigDecimal.ZERO;
        // In edit mode the total is shown as 0.00 without summing.
        if(isEdit){
            total_price.setText("0.00");
            return;
        }
        if(cartList!=null && cartList.size()>0){
            for(List<CartListBean> list : cartList){
                if(list!=null && list.size()>0){
                    for(CartListBean bean : list){
                        if(bean.isSelect){
                            // BigDecimal keeps the money sum exact: ticked items of 19.90 and 5.10
                            // give exactly 25.00.
                            price = price.add(bean.finalAmounts);
                        }
                    }
                }
            }
        }
        String priceStr = NumberUtils.numberToString(price,2,true);
        total_price.setText(priceStr);
    }

    /**
     * Counts every item across all groups, e.g. groups of 2 and 3 give 5 and the label "总计5". A
     * count of zero hides the list and the bottom bar and shows the empty view.
     */
    private void setCartData(){
        int num = 0;
        if(cartList!=null && cartList.size()>0){
            for(List<CartListBean> list : cartList){
                if(list!=null && list.size()>0){
                    num += list.size();
                }
            }
        }

        cartNum = num;
        cart_num.setText("总计"+cartNum);
        if(cartNum > 0){
            cart_list.setVisibility(View.VISIBLE);
            bottom_control.setVisibility(View.VISIBLE);
            cart_empty_view.setVisibility(View.GONE);
        }else{
            cart_list.setVisibility(View.GONE);
            bottom_control.setVisibility(View.GONE);
            cart_empty_view.setVisibility(View.VISIBLE);
        }

    }
}
