/*
 * Bottom-sheet dialog where the user picks order type, package, delivery method, warehouse,
 * payment method and a purchase weight for one product, then either runs a buy check or adds the
 * item to the cart. setData stores the product details and default choices. setUiBeforShow wires
 * the buttons and calls resetData, which rebuilds every option row from the selection fields.
 * Tapping an unselected option sends a GET request; its success callback updates those fields and
 * the price state, then calls resetData again, so the UI is redrawn from fields rather than edited
 * in place. The confirm buttons validate through checkConfirmObject and use isConfirm to block a
 * second submit.
 */
package com.garvitor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.flyco.dialog.widget.base.BottomBaseDialog;
import com.garvitor.R;
import com.garvitor.bean.PackageTypeBean;
import com.garvitor.bean.ProductDetailBean;
import com.garvitor.bean.ProductPriceByOrderTypeBean;
import com.garvitor.bean.ProductPriceBySendWareBean;
import com.garvitor.bean.ProductTypeBean;
import com.garvitor.bean.ToBuyCheckBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.widgets.FlowLayout;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;

/**
 * Create it with a Context, fill it with setData, then show it. The selection fields below decide
 * both what resetData draws and what the submit requests send.
 */
public class BuyConfirmDialog extends BottomBaseDialog<BuyConfirmDialog> {


    /*  扩展功能变量  */
    private boolean isBuy = false;

    /**
     * Receives taps on the default address row. setUiBeforShow forwards them without a null check,
     * so set it before that row can be tapped.
     */
    private View.OnClickListener onClickListener;
    /**
     * Receives cartAddClick after a successful cart request, and toBuyClick after a successful buy
     * check. Both are optional, since each call site checks for null.
     */
    private CartBuyClickListener toBuyClickListener;

    public void setCartBuyClickListener(CartBuyClickListener listener) {
        this.toBuyClickListener = listener;
    }

    public void setViewClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Chooses which confirm button setUiBeforShow shows: true shows the buy button, false shows
     * the add-to-cart button. It is read only in setUiBeforShow, so set it before showing.
     */
    public void setType(boolean isBuy) {
        this.isBuy = isBuy;
    }

    /**
     * toBuyClick gets the assembled selection only after the buy-check request succeeds and the
     * dialog has been dismissed.
     */
    public interface CartBuyClickListener {
        void cartAddClick();

        void toBuyClick(ToBuyCheckBean obj);
    }




    /*  基础数据变量  */
    private TextView buy_ok, cart_add_ok, tv_cancel;
    private Context mContext;

    /*  顶部变量  */
    private ImageView sku_pic;
    private TextView sku_name;
    private TextView money;

    /*  主体变量  */
    //  扩展变量
    private View order_type_view, package_type_view, default_address_view, send_type_view, warehouse_view, pay_type_view;
    private FlowLayout order_type_flow, package_type_flow, send_type_flow, warehouse_flow, pay_type_flow;

    private TextView default_address;

    private ImageView weight_minus;
    private ImageView weight_add;
    private TextView weight_num;

    /**
     * Product detail from setData. resetData does nothing while it is null, but the submit paths
     * read it directly, so setData must come first.
     */
    private ProductDetailBean detailBean;
    /*  重要变量，用于多次展示ui，刷新数据   */
    private String orderTypeId = "";
    /**
     * Chip highlighting compares option ids with these fields by equals. An empty string means
     * nothing is chosen, which checkConfirmObject rejects for delivery and payment.
     */
    private String packageTypeId = "";
    private String packageTypeName = "";
    private String productName = "";
    private String sendTypeId = "";
    private String warehouseId = "";
    private String payTypeId = "";
    /**
     * Purchase weight in tonnes, per the limit messages. The steppers and the text watcher keep it
     * at zero or above. setData does not reset it.
     */
    private double buyWeight = 0;
    /**
     * Both lists start from the product detail. Later they are replaced by the order-type response
     * and the package response.
     */
    private List<ProductTypeBean> sendTypeList, wareList;
    /**
     * basePrice starts as the member price and is replaced by order-type and delivery responses.
     * payTypePrice is the payment surcharge that setProductUnitPrice adds on top.
     */
    private BigDecimal basePrice, payTypePrice;


    public BuyConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Set when a submit request starts and cleared in both of its callbacks, so extra taps while a
     * request is in flight do nothing.
     */
    private boolean isConfirm = false;    //  防重复点击标志位

    @Override
    public View onCreateView() {
        // Leaves 200 of top padding above the sheet. Back press and outside touches are turned
        // off, so the cancel text is the only close control set up here.
        padding(0, 200, 0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = View.inflate(mContext, R.layout.dialog_buy_confirm, null);

        buy_ok = inflate.findViewById(R.id.buy_ok);
        cart_add_ok = inflate.findViewById(R.id.cart_add_ok);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);


        sku_pic = inflate.findViewById(R.id.sku_pic);
        sku_name = inflate.findViewById(R.id.sku_name);
        money = inflate.findViewById(R.id.money);

        order_type_view = inflate.findViewById(R.id.order_type_view);
        package_type_view = inflate.findViewById(R.id.package_type_view);
        default_address_view = inflate.findViewById(R.id.default_address_view);
        send_type_view = inflate.findViewById(R.id.send_type_view);
        warehouse_view = inflate.findViewById(R.id.warehouse_view);
        pay_type_view = inflate.findViewById(R.id.pay_type_view);

        //  流式布局
        order_type_flow = inflate.findViewById(R.id.order_type_flow);
        package_type_flow = inflate.findViewById(R.id.package_type_flow);
        send_type_flow = inflate.findViewById(R.id.send_type_flow);
        warehouse_flow = inflate.findViewById(R.id.warehouse_flow);
        pay_type_flow = inflate.findViewById(R.id.pay_type_flow);

        default_address = inflate.findViewById(R.id.default_address);

        weight_minus = inflate.findViewById(R.id.weight_minus);
        weight_add = inflate.findViewById(R.id.weight_add);
        weight_num = inflate.findViewById(R.id.weight_num);

        return inflate;
    }

    /**
     * 设置商品详情，选中项恢复为默认值
     * @param detailBean
     */
    public void setData(ProductDetailBean detailBean) {
        // Resets the choices to the product defaults and empties delivery, warehouse and payment,
        // so the user must pick those again. payTypePrice and buyWeight keep their earlier values.
        this.detailBean = detailBean;
        orderTypeId = detailBean.defaultOrderTypeId;
        // With packageType [A, B], entry A's skuId, textName and skuName become the choice. With
        // no packages, the spu name is used as the title.
        if (detailBean.packageType != null && detailBean.packageType.size() > 0) {
            packageTypeId = detailBean.packageType.get(0).skuId;
            packageTypeName = detailBean.packageType.get(0).textName;
            productName = detailBean.packageType.get(0).skuName;
        } else {
            packageTypeId = "";
            packageTypeName = "";
            productName = detailBean.spuName;
        }

        sendTypeId = "";
        sendTypeList = detailBean.sendType;
        warehouseId = "";
        wareList = detailBean.warehouse;

        payTypeId = "";
        basePrice = detailBean.memberPrice;
        // If the dialog is already showing, redraw now. Otherwise setUiBeforShow redraws when it
        // is shown.
        if (isShowing()) {
            resetData();
        }
    }


    /*  数据初始化区域  */
    //  区域内进行数据判断显隐
    //  刷新各数据
    private void resetData() {
        if (detailBean != null) {
            sku_name.setText(productName);
            GlideUtils.loadRoundImg(getContext(), detailBean.spuPicturePath, sku_pic, 12);

            // The price is computed first, from the current delivery code, weight and payment
            // surcharge.
            setProductUnitPrice();

            weight_num.setText("" + buyWeight);
            // Every row is cleared and rebuilt on each call, so old chips and their listeners do
            // not pile up.
            order_type_flow.removeAllViews();
            package_type_flow.removeAllViews();
            send_type_flow.removeAllViews();
            warehouse_flow.removeAllViews();
            pay_type_flow.removeAllViews();
            // The order type row is hidden when there are no types, or when the only type has uid
            // "10". Chips whose item.available is false are drawn disabled.
            if (detailBean.orderType == null || detailBean.orderType.isEmpty() || (detailBean.orderType.size() == 1 && "10".equals(detailBean.orderType.get(0).uid))) {
                order_type_view.setVisibility(View.GONE);
            } else {
                order_type_view.setVisibility(View.VISIBLE);
                for (ProductTypeBean item : detailBean.orderType) {
                    TextView textView = getFlowTextData(item.uid, item.textName, orderTypeId, item.available);
                    textView.setOnClickListener(v -> {
                        // Two requests run at once: one for the new order type's price and
                        // delivery list, and one for the warehouse list for the current package
                        // under that type. Each redraws when it finishes, in whatever order they
                        // return.
                        if (!item.uid.equals(orderTypeId)) {
                            getPriceByOrderType(item.uid);
                            getWareListByPackType(item.uid, packageTypeId, packageTypeName, productName);
                        }
                    });
                    order_type_flow.addView(textView);
                }
            }
            if (detailBean.packageType == null || detailBean.packageType.isEmpty()) {
                package_type_view.setVisibility(View.GONE);
            } else {
                package_type_view.setVisibility(View.VISIBLE);
                for (PackageTypeBean item : detailBean.packageType) {
                    TextView textView = getFlowTextData(item.skuId, item.textName, packageTypeId);
                    textView.setOnClickListener(v -> {
                        // Keeps the current order type. The package fields are committed only when
                        // the warehouse request succeeds.
                        if (!item.skuId.equals(packageTypeId)) {
                            getWareListByPackType(orderTypeId, item.skuId, item.textName, item.skuName);
                        }
                    });
                    package_type_flow.addView(textView);
                }
            }
            if (detailBean.address == null) {
                default_address_view.setVisibility(View.GONE);
            } else {
                default_address_view.setVisibility(View.VISIBLE);
                // Province, city, region and street are joined with no separator.
                default_address.setText(detailBean.address.receiverProvinces + detailBean.address.receiverCities + detailBean.address.receiverRegions + detailBean.address.receiverAddress);
            }

            if (sendTypeList == null || sendTypeList.isEmpty()) {
                send_type_view.setVisibility(View.GONE);
            } else {
                send_type_view.setVisibility(View.VISIBLE);
                for (ProductTypeBean item : sendTypeList) {
                    TextView textView = getFlowTextData(item.uid, item.textName, sendTypeId);
                    textView.setOnClickListener(v -> {
                        // A delivery tap sends an empty warehouse id. Its response records
                        // sendStatus and clears the warehouse choice.
                        if (!item.uid.equals(sendTypeId)) {
                            //  传入配送方式id，仓库id为空字符串
                            getPriceBySendWare(item, false);

                        }
                    });
                    send_type_flow.addView(textView);
                }
            }
            // The warehouse row appears only when a delivery method is chosen and the list is
            // non-empty. For delivery codes 20, 50 and 60 it also needs a sendStatus other than 0.
            // Example: sendTypeId "50" with sendStatus 0 hides it, while sendStatus 1 shows it.
            if (wareList == null || wareList.isEmpty() || TextUtils.isEmpty(sendTypeId) ||
                    ((sendTypeId.equals("20") || sendTypeId.equals("50") || sendTypeId.equals("60")) && sendStatus == 0)) {
                warehouse_view.setVisibility(View.GONE);
            } else {
                warehouse_view.setVisibility(View.VISIBLE);
                for (ProductTypeBean item : wareList) {
                    TextView textView = getFlowTextData(item.uid, item.textName, warehouseId);
                    textView.setOnClickListener(v -> {
                        if (!item.uid.equals(warehouseId)) {
                            //  传入当前配送方式id和仓库id，sendStatus为2时不可配送
                            getPriceBySendWare(item, true);
                        }
                    });
                    warehouse_flow.addView(textView);
                }
            }
            if (detailBean.payType == null || detailBean.payType.isEmpty()) {
                pay_type_view.setVisibility(View.GONE);
            } else {
                pay_type_view.setVisibility(View.VISIBLE);
                for (ProductTypeBean item : detailBean.payType) {
                    TextView textView = getFlowTextData(item.uid, item.textName, payTypeId);
                    textView.setOnClickListener(v -> {
                        if (!item.uid.equals(payTypeId)) {
                            getPriceByPayType(item);
                        }
                    });
                    pay_type_flow.addView(textView);
                }
            }
        }
    }

    /**
     * Adds to the base price, in this order: the small-lot surcharge, the payment surcharge, then
     * favourablePrice. Example: base 100, ltlPrice 5, ltlMinWeight 10, weight 3, delivery "20",
     * payTypePrice 2 and an order type other than "10" gives 100 + 5 + 2 = 107.
     */
    private void setProductUnitPrice() {
        BigDecimal price = basePrice == null ? BigDecimal.ZERO : basePrice;
        if (detailBean.ltlPrice != null && ("20".equals(sendTypeId) || "50".equals(sendTypeId) || "60".equals(sendTypeId))) {
            // The surcharge applies only while ltlMinWeight is strictly greater than the weight.
            // At a weight equal to the minimum, no surcharge is added.
            if (detailBean.ltlMinWeight != null && detailBean.ltlMinWeight.compareTo(BigDecimal.valueOf(buyWeight)) == 1) {
                price = price.add(detailBean.ltlPrice);
            }
        }
        if (payTypePrice != null)
            price = price.add(payTypePrice);
        // getPriceBySendWare folds favourablePrice into basePrice when the flag is true, and this
        // line adds it when the flag is false. So it enters the price in at most one of the two
        // places.
        if (!detailBean.addFavourablePriceBool && orderTypeId.equals("10")) {
            price = price.add(detailBean.favourablePrice);
        }
        money.setText(NumberUtils.numberToString(price, 2, true));
    }

    /**
     * Chips built through this overload are always selectable.
     */
    private TextView getFlowTextData(String id, String value, String selectedId) {
        return getFlowTextData(id, value, selectedId, true);
    }

    /**
     * Builds one option chip. When id equals selectedId it gets blue text on a light blue
     * background; otherwise a grey background. A chip that cannot be chosen gets grey text and is
     * disabled, so its click listener does not run. Padding is in raw pixels, while text size is
     * in dp.
     */
    private TextView getFlowTextData(String id, String value, String selectedId, boolean canChecked) {
        TextView textView = new TextView(getContext());
        int paddingHor = 30;
        int paddingVer = 10;
        textView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        if (id.equals(selectedId)) {
            textView.setTextColor(Color.parseColor("#FF2973E4"));
            textView.setBackgroundResource(R.drawable.bg_dbe9ff_corner_15);
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setBackgroundResource(R.drawable.bg_f1f3f5_corner_15);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(value);
        if (canChecked) {
            textView.setClickable(true);
            textView.setEnabled(true);
        } else {
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setClickable(false);
            textView.setEnabled(false);
        }
        return textView;
    }

    @Override
    public void setUiBeforShow() {

        if (isBuy) {
            buy_ok.setVisibility(View.VISIBLE);
            cart_add_ok.setVisibility(View.GONE);
        } else {
            buy_ok.setVisibility(View.GONE);
            cart_add_ok.setVisibility(View.VISIBLE);
        }
        tv_cancel.setOnClickListener(v -> dismiss());
        //  选择地址按钮单独处理
        default_address_view.setOnClickListener(v -> {
            onClickListener.onClick(v);
        });
        buy_ok.setOnClickListener(v -> {
            buyNow();
        });
        cart_add_ok.setOnClickListener(v -> {
            cartAdd();
        });

        setWeightUiListener();
        resetData();
    }

    /**
     * Validates, then posts spuId, skuId and weight to the buy-check endpoint. Only on success
     * does it dismiss and hand the listener a ToBuyCheckBean with every chosen id and its display
     * name.
     */
    private void buyNow() {
        // Validation comes before the in-flight check, so an invalid form shows its toast on every
        // tap.
        if (!checkConfirmObject())
            return;
        if (isConfirm)
            return;
        isConfirm = true;
        String url = OnlineService.getCheckToBuyUrl();
        JSONObject object = new JSONObject();
        object.put("spuId", Long.valueOf(detailBean.spuId));
        object.put("skuId", packageTypeId);
        object.put("purchaseWeight", buyWeight);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {
                // The flag is cleared on failure so the user can try again.
                isConfirm = false;
                ToastUtils.show(getContext(), error);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                isConfirm = false;
                dismiss();
                if (toBuyClickListener != null) {
                    ToBuyCheckBean obj = new ToBuyCheckBean();
                    obj.spuId = detailBean.spuId;
                    obj.skuId = packageTypeId;
                    obj.skuName = packageTypeName;
                    obj.isDangerous = detailBean.isDangerous;
                    obj.prodNameId = detailBean.prodnameId;
                    obj.prodNameName = detailBean.prodnameName;
                    obj.orderType = orderTypeId;
                    obj.orderTypeName = getOrderTypeName();
                    obj.sendType = sendTypeId;
                    obj.sendTypeName = getSendTypeName();
                    obj.warehouseId = warehouseId;
                    obj.warehouseName = getWareHouseName();
                    obj.payFor = payTypeId;
                    obj.payForName = getPayTypeName();
                    obj.purchaseWeight = BigDecimal.valueOf(buyWeight);
                    toBuyClickListener.toBuyClick(obj);
                }
            }
        });
    }

    /**
     * Searches the list for the chosen id and returns its display name, or an empty string when
     * nothing matches. The three lookups below work the same way.
     */
    private String getOrderTypeName() {
        String typeName = "";
        if (detailBean.orderType == null)
            return typeName;
        for (ProductTypeBean item : detailBean.orderType) {
            if (orderTypeId.equals(item.uid)) {
                typeName = item.textName;
                break;
            }
        }
        return typeName;
    }

    /**
     * Iterates sendTypeList without a null check. buyNow reaches this only after validation has
     * confirmed a delivery method was chosen from that list.
     */
    private String getSendTypeName() {
        String typeName = "";
        for (ProductTypeBean item : sendTypeList) {
            if (sendTypeId.equals(item.uid)) {
                typeName = item.textName;
                break;
            }
        }
        return typeName;
    }

    private String getWareHouseName() {
        String typeName = "";
        if (wareList == null)
            return typeName;
        for (ProductTypeBean item : wareList) {
            if (warehouseId.equals(item.uid)) {
                typeName = item.textName;
                break;
            }
        }
        return typeName;
    }

    /**
     * Iterates detailBean.payType directly. A payment id can only have been chosen from that list.
     */
    private String getPayTypeName() {
        String typeName = "";
        for (ProductTypeBean item : detailBean.payType) {
            if (payTypeId.equals(item.uid)) {
                typeName = item.textName;
                break;
            }
        }
        return typeName;
    }

    /**
     * Sends the full selection to the cart endpoint, adding warehouseId only when one was picked.
     * On success it shows a toast, notifies the listener, then dismisses.
     */
    private void cartAdd() {
        if (!checkConfirmObject())
            return;
        if (isConfirm)
            return;
        isConfirm = true;
        String url = OnlineService.getCartAddUrl();
        JSONObject object = new JSONObject();
        object.put("spuId", Long.valueOf(detailBean.spuId));
        object.put("orderTypeId", orderTypeId);
        object.put("skuId", packageTypeId);
        object.put("saleMenId", detailBean.saleId);
        object.put("sendTypeId", sendTypeId);
        if (!TextUtils.isEmpty(warehouseId))
            object.put("warehouseId", warehouseId);
        object.put("purchaseWeight", buyWeight);
        object.put("payTypeId", payTypeId);

        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {
                isConfirm = false;
                ToastUtils.show(getContext(), error);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                isConfirm = false;
                ToastUtils.show(getContext(), "成功添加到购物车");
                if (toBuyClickListener != null)
                    toBuyClickListener.cartAddClick();
                dismiss();
            }
        });

    }

    /**
     * Checks delivery, then warehouse, then payment, then the weight limits, and stops at the
     * first failure with a toast.
     */
    private boolean checkConfirmObject() {
        if (TextUtils.isEmpty(sendTypeId)) {
            ToastUtils.show(getContext(), "请选择配送方式");
            return false;
        }

        // A warehouse is required when its row is visible, and also for delivery codes "10" and
        // "40" even if the row is hidden.
        if ((warehouse_view.getVisibility() == View.VISIBLE || ("10".equals(sendTypeId) || "40".equals(sendTypeId))) && TextUtils.isEmpty(warehouseId)) {
            ToastUtils.show(getContext(), "请选择仓库");
            return false;
        }
        if (TextUtils.isEmpty(payTypeId)) {
            ToastUtils.show(getContext(), "请选择支付方式");
            return false;
        }
        // A missing minimum counts as 0. A missing maximum means there is no upper limit.
        double minNum = detailBean.spu.singleorderMin == null ? 0 : detailBean.spu.singleorderMin.doubleValue();
        double maxNum = detailBean.spu.singleorderMax == null ? Double.MAX_VALUE : detailBean.spu.singleorderMax.doubleValue();
        // Both bounds are strict comparisons. With singleorderMin 5, a weight of 3 is rejected and
        // exactly 5 passes.
        if (buyWeight < minNum) {
            ToastUtils.show(getContext(), "单笔购买量必须大于" + minNum + "吨");
            return false;
        }
        if (buyWeight > maxNum) {
            ToastUtils.show(getContext(), "单笔购买量必须少于" + maxNum + "吨");
            return false;
        }
        return true;
    }


    private static final String Period = ".";
    private static final String Zero = "0";

    /**
     * Each stepper changes the weight by one and writes it into weight_num. That write runs the
     * watcher below, which parses the text again, so the watcher has the final say on buyWeight.
     */
    private void setWeightUiListener() {
        weight_minus.setOnClickListener(v -> {
            // Results at or below zero clamp to zero and switch the minus icon to its inactive
            // image. Example: 0.5 becomes -0.5, then 0.
            buyWeight--;
            if (buyWeight <= 0) {
                buyWeight = 0;
                weight_minus.setImageResource(R.mipmap.icon_no_small_minus);
            }
            weight_num.setText("" + buyWeight);
        });
        weight_add.setOnClickListener(v -> {
            // An increment always leaves the weight positive, so the minus icon returns to its
            // active image.
            buyWeight++;
            weight_num.setText("" + buyWeight);
            weight_minus.setImageResource(R.mipmap.icon_small_minus);
        });
        weight_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each editable.replace below runs this watcher again with the new text. Examples:
                // "1.23456" becomes "1.234", "." becomes "0.", "05" becomes "0", and "3." is read
                // as 3.
                String text = editable.toString().trim();
                // 小数点后允许三位小数
                if (text.contains(Period) && text.length() - 1 - text.indexOf(Period) > 3) {
                    text = text.substring(0, text.indexOf(Period) + 3 + 1);
                    editable.replace(0, editable.length(), text);
                }
                // 首位输入小数点，自动补为0.
                if (text.equals(Period)) {
                    text = Zero + text;
                    editable.replace(0, editable.length(), text);
                }
                // 首位0后面不是点的话，替换为0
                if (text.startsWith(Zero) && text.length() > 1 && !text.substring(1, 2).equals(Period)) {
                    text = Zero;
                    editable.replace(0, editable.length(), Zero);
                }
                // 最后一位是小数点的话，去掉小数点
                if (text.endsWith(Period)) {
                    // For "3." only the part before the point is parsed, so buyWeight becomes 3
                    // while the text still shows the trailing point.
                    buyWeight = Double.parseDouble(text.substring(0, text.indexOf(Period)));
                } else {
                    //  内容为空时变成0
                    if (!TextUtils.isEmpty(text)) {
                        buyWeight = Double.parseDouble(text);
                    } else {
                        buyWeight = 0;
                    }
                }
                // A negative parse resets the field to "0". A zero or empty value only sets the
                // inactive minus icon.
                if (buyWeight <= 0) {
                    if (buyWeight < 0) {
                        editable.replace(0, editable.length(), Zero);
                    }
                    buyWeight = 0;
                    weight_minus.setImageResource(R.mipmap.icon_no_small_minus);
                } else {
                    weight_minus.setImageResource(R.mipmap.icon_small_minus);
                }
                // Typing recomputes the price only when the small-lot surcharge can change,
                // meaning delivery code 20, 50 or 60 with both ltlPrice and ltlMinWeight present.
                if (detailBean.ltlPrice != null && ("20".equals(sendTypeId) || "50".equals(sendTypeId) || "60".equals(sendTypeId))) {
                    if (detailBean.ltlMinWeight != null) {
                        setProductUnitPrice();
                    }
                }
            }
        });
    }

    //  特殊判断区域，便于进行重要接口调用,订单类型独立，包装类型依赖订单类型
    /*订单类型切换，调用修改订单类型接口*/
    private void getPriceByOrderType(String uid) {
        // On success it clears the delivery choice, which also hides the warehouse row. It then
        // adopts the new delivery list and base price, and commits orderTypeId last, just before
        // redrawing.
        String url = OnlineService.getPriceByOrderTypeUrl(detailBean.spuId, uid);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                sendTypeId = "";
                ProductPriceByOrderTypeBean bean = JSON.parseObject(data, ProductPriceByOrderTypeBean.class);
                sendTypeList = bean.sendType;
                basePrice = bean.basePrice;
                orderTypeId = uid;
                resetData();
            }
        });
    }

    /*包类型切换，调用修改包类型接口*/
    private void getWareListByPackType(String orderTypeId, String packageId, String packageName, String prodName) {
        // Uses the order type passed in, not the field, so a tap on a new order type already
        // queries under it. On success the warehouse choice is cleared and the three package
        // fields are committed.
        String url = OnlineService.getWareListByPackTypeUrl(detailBean.spuId, orderTypeId, packageId, packageName);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                warehouseId = "";
                wareList = JSON.parseObject(data, new TypeReference<List<ProductTypeBean>>() {
                });
                packageTypeId = packageId;
                packageTypeName = packageName;
                productName = prodName;
                resetData();
            }
        });
    }

    /**
     * Status from the latest delivery-method response. resetData reads it to decide whether the
     * warehouse row shows for codes 20, 50 and 60. Warehouse responses do not change it.
     */
    private int sendStatus;

    /*配送方式、仓库切换，调用修改配送方式、仓库接口*/
    private void getPriceBySendWare(ProductTypeBean item, boolean isWare) {
        // A warehouse tap reuses the current delivery id and sends the tapped warehouse id. A
        // delivery tap sends the tapped id with an empty warehouse id.
        String sendId = "";
        if (isWare) {
            sendId = sendTypeId;
        } else {
            sendId = item.uid;
        }
        String wareId = isWare ? item.uid : "";
        String url = OnlineService.getPriceBySendWareUrl(detailBean.spuId, orderTypeId, sendId, wareId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                ProductPriceBySendWareBean bean = JSON.parseObject(data, ProductPriceBySendWareBean.class);
                // A returned minimum member price replaces basePrice, with favourablePrice added
                // when addFavourablePriceBool is true; without one, the old basePrice stays. This
                // runs before the status check, so a refused warehouse still updates the price.
                if (bean.memberMinPrice != null) {
                    basePrice = bean.memberMinPrice;
                    if (detailBean.addFavourablePriceBool) {
                        basePrice = basePrice.add(detailBean.favourablePrice);
                    }
                }
                if (isWare) {
                    // Status 2 leaves the earlier warehouse choice in place and only shows a
                    // toast.
                    if (bean.sendStatus == 2) {
                        ToastUtils.show(getContext(), "当前收货地址不支持配送");
                    } else {
                        warehouseId = item.uid;
                    }
                } else {
                    // Choosing a new delivery method discards the warehouse choice.
                    sendStatus = bean.sendStatus;
                    warehouseId = "";
                    sendTypeId = item.uid;
                }
                resetData();
            }
        });


    }

    /*支付方式切换，调用修改支付方式接口*/
    private void getPriceByPayType(ProductTypeBean item) {
        // The payment request carries only the product id and the tapped payment id.
        String url = OnlineService.getPriceByPayTypeUrl(detailBean.spuId, item.uid);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String error) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject bean = JSON.parseObject(data);
                // A null parse result leaves the choice unchanged. A response without payTypePrice
                // stores null, which setProductUnitPrice treats as no surcharge.
                if (bean != null) {
                    BigDecimal payPrice = bean.getBigDecimal("payTypePrice");
                    payTypePrice = payPrice;
                    payTypeId = item.uid;
                    resetData();
                }
            }
        });
    }
}
