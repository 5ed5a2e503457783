/*
 * Shows an order-confirmation screen, loads its details from the server, and submits the order. At
 * view creation the request's "from" extra picks one of two sources: a cart id string or a
 * serialized ToBuyCheckBean. That source decides which detail endpoint fills detailBean and which
 * create endpoint receives the order. Once the details arrive, setData fills the address, order
 * fields and product rows, then sets up the compensation amount controls. The checkbox and the
 * amount field feed setTotalPrice, and confirmCheck checks the amount before a confirm dialog
 * posts it as deductionAmounts.
 */
package com.garvitor.fragment.trade;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.AddressInfo;
import com.garvitor.bean.ConfirmDetailBean;
import com.garvitor.bean.ToBuyCheckBean;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;

/**
 * Fragment that renders the order details, keeps the displayed total in step with the compensation
 * inputs, and posts the final order.
 */
public class SubmitTradeFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private View mSubmitBtn;
    /**
     * Null until a detail request succeeds; setTotalPrice checks for null so that input events
     * before then change nothing.
     */
    private ConfirmDetailBean detailBean;
    private TextView address;
    private TextView name;
    private TextView mobile;
    private TextView company;
    private TextView order_type;
    private TextView member_name;
    private TextView send_type;
    private TextView pay_type;
    private TextView salesmen_name;
    private LinearLayout confirm_product_view;
    private CheckBox amount_check;
    private TextView amount_price;
    private TextView amount_unit;
    private EditText amount_edit;
    private TextView total_weight;
    private TextView total_price;
    private EditText remark_edit;
    private TextView total_price2;
    /**
     * Set in onViewCreated from the "from" extra and read again on submit to choose between
     * createOrderFromCart and createOrderFromToBuy.
     */
    private boolean fromCart = false;
    /**
     * Only set on the cart path, where it is sent both to the detail request and as the "ids"
     * field of the create request.
     */
    private String ids;
    /**
     * Only set on the non-cart path; createOrderFromToBuy copies most of its fields into the
     * create request.
     */
    private ToBuyCheckBean toBuyBean;
    private View receiver_address_view;

    /**
     * Stores the string under EXTRA_CONTENT; onViewCreated takes its inputs from the fragment
     * request's extras instead.
     */
    public static SubmitTradeFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        SubmitTradeFragment tabContentFragment = new SubmitTradeFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout params are applied to the root view.
        View contentView = inflater.inflate(R.layout.fragment_trade_submmit, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("提交订单");
        mTitleView.setTextColor(getResources().getColor(R.color.white));
        receiver_address_view = view.findViewById(R.id.receiver_address_view);
        address = (TextView) view.findViewById(R.id.address);
        name = (TextView) view.findViewById(R.id.name);
        mobile = (TextView) view.findViewById(R.id.mobile);
        company = (TextView) view.findViewById(R.id.company);
        order_type = (TextView) view.findViewById(R.id.order_type);
        member_name = (TextView) view.findViewById(R.id.member_name);
        send_type = (TextView) view.findViewById(R.id.send_type);
        pay_type = (TextView) view.findViewById(R.id.pay_type);
        salesmen_name = (TextView) view.findViewById(R.id.salesmen_name);
        confirm_product_view = (LinearLayout) view.findViewById(R.id.confirm_product_view);
        amount_check = (CheckBox) view.findViewById(R.id.amount_check);
        amount_price = (TextView) view.findViewById(R.id.amount_price);
        amount_unit = (TextView) view.findViewById(R.id.amount_unit);
        amount_edit = (EditText) view.findViewById(R.id.amount_edit);
        total_weight = (TextView) view.findViewById(R.id.total_weight);
        total_price = (TextView) view.findViewById(R.id.total_price);
        remark_edit = (EditText) view.findViewById(R.id.remark_edit);
        total_price2 = (TextView) view.findViewById(R.id.total_price2);
        mSubmitBtn = view.findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(v -> confirmCheck());
        // Only the value 1 selects the cart path; any other value, including a missing extra
        // (default 0), reads "data" as a ToBuyCheckBean.
        int from = getRequest().getIntExtra("from", 0);
        if (from == 1) {
            fromCart = true;
            ids = getRequest().getStringExtra("data");
            getDetailFromCart(ids);
        } else {
            fromCart = false;
            toBuyBean = (ToBuyCheckBean) getRequest().getSerializableExtra("data");
            getDetailFromToBuy(toBuyBean);
        }

        amount_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or unparseable entry counts as 0 rather than raising an error.
                String str = s.toString().trim();
                double amount = 0;
                if(!TextUtils.isEmpty(str)){
                    try {
                        amount = Double.parseDouble(str);
                    } catch (Exception e) {

                    }
                }
                // While the checkbox is unchecked, typing leaves the shown total alone.
                if(amount_check.isChecked()){
                    setTotalPrice(amount);
                }
            }
        });

        // Unchecking passes 0, and setTotalPrice zeroes the amount anyway whenever the box is
        // unchecked, so the total goes back to totalPayPrice.
        amount_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            double amount = 0;
            if(isChecked){
                String str = amount_edit.getText().toString();
                if(!TextUtils.isEmpty(str)){
                    try {
                        amount = Double.parseDouble(str);
                    } catch (Exception e) {

                    }
                }
            }
            setTotalPrice(amount);
        });
    }

    /**
     * Fetches the confirmation details for the given cart ids and renders them; on failure only a
     * toast appears and detailBean keeps its previous value.
     */
    private void getDetailFromCart(String ids) {
        String url = OnlineService.getConfirmDataFromCartUrl(ids);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ConfirmDetailBean bean = JSON.parseObject(data, ConfirmDetailBean.class);
                detailBean = bean;
                setData();
            }
        });
    }


    /**
     * Same flow as getDetailFromCart, but the URL is built from the to-buy bean.
     */
    private void getDetailFromToBuy(ToBuyCheckBean bean) {
        String url = OnlineService.getConfirmDataFromToBuyUrl(bean);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ConfirmDetailBean bean = JSON.parseObject(data, ConfirmDetailBean.class);
                detailBean = bean;
                setData();
            }
        });
    }

    /**
     * Fills every view from detailBean, so it must only run after a detail request has set that
     * field.
     */
    private void setData() {
        ConfirmDetailBean.ConfirmType types = detailBean.radioCheck;
        // only these send types need a receiver address
        if ("20".equals(types.sendType) || "50".equals(types.sendType) || "60".equals(types.sendType)) {
            receiver_address_view.setVisibility(View.VISIBLE);
            AddressInfo.Results defaultAddress = detailBean.defaultAddress;
            address.setText(defaultAddress.receiverProvinces + defaultAddress.receiverCities + defaultAddress.receiverRegions + defaultAddress.receiverAddress);
            name.setText("" + defaultAddress.receiverUserName);
            mobile.setText("" + defaultAddress.receiverMobile);
            company.setText("" + defaultAddress.receiverName);
        } else {
            receiver_address_view.setVisibility(View.GONE);
        }

        order_type.setText(types.orderTypeName);
        member_name.setText("" + App.getUserInfo().memberName);
        send_type.setText(types.sendTypeName);
        pay_type.setText(types.payForName);
        salesmen_name.setText(detailBean.saleName);
        // Cleared first so that a second successful load replaces the product rows instead of
        // appending them.
        confirm_product_view.removeAllViews();
        List<ConfirmDetailBean.ProductBean> list = detailBean.list;
        if (list != null && list.size() > 0) {
            for (ConfirmDetailBean.ProductBean bean : list) {
                View view = getProductView(bean);
                confirm_product_view.addView(view);
            }
        }

        // Stays 0 when the response has no available compensation, so the final setTotalPrice then
        // shows the plain totalPayPrice.
        double amountPrice = 0;
        amount_unit.setVisibility(View.GONE);
        if (detailBean.orderCompensateAvailableMoney != null) {
            amountPrice = detailBean.orderCompensateAvailableMoney.doubleValue();
            amount_price.setText(NumberUtils.numberToString(amountPrice, 2,true));

            // A positive available amount is fixed: the field is disabled and the box is forced on
            // and locked, so the whole amount is always applied.
            if (amountPrice > 0) {
                amount_edit.setEnabled(false);
                // If this changes the checked state, the checkbox listener fires now and reads the
                // field's current text, before the setText below.
                amount_check.setChecked(true);
                amount_check.setEnabled(false);

            } else {
                amount_edit.setEnabled(true);
                amount_check.setChecked(false);
                amount_check.setEnabled(true);
                // a negative amount is shown as its absolute value with the unit marker visible
                if (amountPrice < 0) {
                    amountPrice = -amountPrice;
                    amount_unit.setVisibility(View.VISIBLE);
                }
            }
            // Setting the text fires the TextWatcher, which recomputes the total when the box is
            // checked. For example, -12.5 available shows 12.50 with the unit marker visible.
            amount_edit.setText(NumberUtils.numberToString(amountPrice, 2));
        }

        if (detailBean.totalWeight != null) {
            total_weight.setText(NumberUtils.numberToString(detailBean.totalWeight, 3));
        }

        // A final recompute, so the total is right even when neither listener above fired.
        setTotalPrice(amountPrice);
    }

    /**
     * The total is totalPayPrice plus a signed compensation. With totalPayPrice 1000 and amount
     * 50: unit hidden and checked gives 1050; unit visible and checked gives 950; unchecked gives
     * 1000 whatever the amount is.
     */
    private void setTotalPrice(double amount) {
        if(detailBean != null && detailBean.totalPayPrice != null){
            // visible unit marker means the amount is to be subtracted
            double d = (amount_unit.getVisibility() == View.VISIBLE) ? -amount : amount;
            d = !amount_check.isChecked() ? 0 : d;
            // BigDecimal.valueOf goes through the double's string form, so an entry like 0.1 is
            // added as 0.1 exactly rather than its binary approximation.
            BigDecimal totalPrice = detailBean.totalPayPrice.add(BigDecimal.valueOf(d));
            total_price.setText(NumberUtils.numberToString(totalPrice, 2,true));
            total_price2.setText(NumberUtils.numberToString(totalPrice, 2,true));
        }
    }

    /**
     * Builds one product row. Its views are inflated without a parent, so confirm_product_view's
     * addView supplies the layout params.
     */
    private View getProductView(ConfirmDetailBean.ProductBean bean) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.item_trade_info, null);
        ImageView img = (ImageView) layout.findViewById(R.id.img);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView ware_house = (TextView) layout.findViewById(R.id.ware_house);
        TextView weight = (TextView) layout.findViewById(R.id.weight);
        TextView unit_price = (TextView) layout.findViewById(R.id.unit_price);
        TextView rate = (TextView) layout.findViewById(R.id.rate);
        TextView product_price = (TextView) layout.findViewById(R.id.product_price);


        title.setText(bean.skuName);
        // An empty warehouse name or picture path leaves that view as the layout defines it.
        if (!TextUtils.isEmpty(bean.warehouseName)) {
            ware_house.setText(bean.warehouseName);
        }
        if (!TextUtils.isEmpty(bean.spuPicturePath)) {
            GlideUtils.loadRoundImg(getContext(),bean.spuPicturePath,img,UIUtils.dip2px(4));
        }

        // Weight is shown with 3 decimals and the money and rate fields with 2, matching the
        // formatting used for totals in setData.
        weight.setText(NumberUtils.numberToString(bean.purchaseWeight, 3));
        unit_price.setText(NumberUtils.numberToString(bean.finalPrice, 2,true));
        rate.setText(NumberUtils.numberToString(bean.taxReate, 2));
        product_price.setText(NumberUtils.numberToString(bean.payPrice, 2,true));


        return layout;
    }

    /**
     * Checks the compensation entry, then asks for confirmation. Invalid input shows a toast and
     * stops before any dialog opens. With the box unchecked the amount sent is 0, whatever the
     * field holds.
     */
    private void confirmCheck() {
        String amountStr = amount_edit.getText().toString().trim();
        double amount = 0;
        if(amount_check.isChecked()){
            try {
                // An empty or non-numeric field throws here and lands in the catch below, which
                // shows the error toast and returns.
                amount = Double.parseDouble(amountStr);
                double amountPrice;
                if(detailBean.orderCompensateAvailableMoney == null){
                    amountPrice = 0;
                }else{
                    amountPrice = detailBean.orderCompensateAvailableMoney.doubleValue();
                }

                // For a negative available amount the entry is treated as a deduction and must not
                // go beyond it. With available -30, entering 20 gives -20 and passes, while
                // entering 40 gives -40 < -30 and is rejected.
                if(amountPrice < 0){
                    amount = -amount;
                    if(amount < amountPrice){
                        ToastUtils.show(getContext(),"补偿金额输入错误");
                        return;
                    }
                }else if(amount > amountPrice){
                    ToastUtils.show(getContext(),"补偿金额输入错误");
                    return;
                }
            } catch (Exception e) {
                ToastUtils.show(getContext(),"补偿金金额输入错误");
                return;
            }
        }

        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        dialog.setContent("您确定要提交订单吗？");
        // Copied into a final local so the dialog lambda can capture it. A negative value here
        // means a deduction.
        final double finalAmount = amount;
        dialog.setOnClickListener(v -> {
            // Only the OK button submits; any other click on the dialog sends nothing.
            if (v.getId() == R.id.tv_ok) {
                String remark = remark_edit.getText().toString().trim();
                JSONObject params = new JSONObject();
                params.put("deductionAmounts", finalAmount);
                params.put("remark", remark);
                if (fromCart) {
                    createOrderFromCart(params);
                } else {
                    createOrderFromToBuy(params);
                }
            }
        });
    }

    /**
     * Adds the to-buy selection to the shared params, which already hold deductionAmounts and
     * remark, and posts them. Warehouse id and name are left out entirely when empty, rather than
     * sent as empty strings.
     */
    private void createOrderFromToBuy(JSONObject params) {
        params.put("spuId",toBuyBean.spuId);
        params.put("skuId",toBuyBean.skuId);
        params.put("skuName",toBuyBean.skuName);
        params.put("isDangerous",toBuyBean.isDangerous);
        params.put("prodNameId",toBuyBean.prodNameId);
        params.put("prodNameName",toBuyBean.prodNameName);
        params.put("orderType",toBuyBean.orderType);
        params.put("orderTypeName",toBuyBean.orderTypeName);
        params.put("sendType",toBuyBean.sendType);
        params.put("sendTypeName",toBuyBean.sendTypeName);
        if(!TextUtils.isEmpty(toBuyBean.warehouseId)){
            params.put("warehouseId",toBuyBean.warehouseId);
        }
        if(!TextUtils.isEmpty(toBuyBean.warehouseName)){
            params.put("warehouseName",toBuyBean.warehouseName);
        }
        params.put("payFor",toBuyBean.payFor);
        params.put("payForName",toBuyBean.payForName);
        params.put("purchaseWeight",toBuyBean.purchaseWeight);

        String url = OnlineService.getOrderCreateByToBuyUrl();
        // The progress dialog is closed in both callbacks, so the screen cannot stay blocked after
        // the request ends.
        showProgressDialog("正在提交订单...");
        OkHttpUtils.postOkhttpRequest(url, params.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                JSONObject object = JSON.parseObject(data);
                // A response can be delivered successfully and still carry a non-200 status. That
                // case shows the server's message in a dialog instead of moving on.
                if (object.getIntValue("status") == 200) {
                    long id = object.getLong("id");
                    // This screen is finished before the result fragment starts, so going back
                    // from the result does not return to an order that was already submitted.
                    finish();
                    Request request = new Request(SubmitFinishFragment.class);
                    request.putExtra("id", id);
                    startFragment(request);
                } else {
                    CommTipDialog dialog = new CommTipDialog(getContext());
                    dialog.show();
                    dialog.setTvCancel("");
                    dialog.setContent(object.getString("message"));
                }
            }
        });
    }


    /**
     * Cart path: the only added field is the same ids string used to load the details. The
     * response is handled exactly like createOrderFromToBuy.
     */
    private void createOrderFromCart(JSONObject params) {
        params.put("ids", ids);
        String url = OnlineService.getOrderCreateByCartUrl();
        showProgressDialog("正在提交订单...");
        OkHttpUtils.postOkhttpRequest(url, params.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                closeProgressDialog();
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                closeProgressDialog();
                JSONObject object = JSON.parseObject(data);
                // As in createOrderFromToBuy, a status of 200 leads to SubmitFinishFragment with
                // the new order id, and any other status shows the message.
                if (object.getIntValue("status") == 200) {
                    long id = object.getLong("id");
                    finish();
                    Request request = new Request(SubmitFinishFragment.class);
                    request.putExtra("id", id);
                    startFragment(request);
                } else {
                    CommTipDialog dialog = new CommTipDialog(getContext());
                    dialog.show();
                    dialog.setTvCancel("");
                    dialog.setContent(object.getString("message"));
                }
            }
        });
    }

}
