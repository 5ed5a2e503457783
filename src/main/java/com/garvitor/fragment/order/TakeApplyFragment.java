/*
 * Builds and submits a pick-up application for one order line. It loads the line's details from
 * the server and fills a form with weight, product, distribution type, warehouse, date, receiver
 * address, payment type and, for truck self-pickup, vehicles and crew. Choices made on other
 * screens come back as WHEventWithData events in onMessageEvent. Each event either updates a field
 * directly or starts a server call that reloads the warehouse list or the unit price. All form
 * state lives in shared fields: setData redraws the whole form from them, and the smaller set*
 * methods redraw one part each. orderApply validates through checkData, asks for confirmation,
 * then posts the application and broadcasts a list refresh.
 */
package com.garvitor.fragment.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AddressInfo;
import com.garvitor.bean.BaseFilterBean;
import com.garvitor.bean.CarListBean;
import com.garvitor.bean.DeliverApplyDetailBean;
import com.garvitor.bean.DriverListBean;
import com.garvitor.dialog.AddCarSelectDialog;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.dialog.DatePickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.AddCarFragment;
import com.garvitor.fragment.work.SelectCarInfoFragment;
import com.garvitor.fragment.work.SelectPayTypeFragment;
import com.garvitor.fragment.work.ShippingAddressFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.listener.WhErrorContinueCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class TakeApplyFragment extends BaseFragment {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView order_code;
    private TextView product_name;
    private ImageView weight_minus;
    private EditText apply_weight;
    private ImageView weight_add;
    private TextView send_type;
    private View ware_house_view;
    private TextView ware_house;
    private TextView apply_date_title;
    private TextView apply_date;
    private View receiver_company_view;
    private TextView receiver_company;
    private View receiver_address_view;
    private TextView receiver_address;
    private RadioButton receipt_ok;
    private EditText remark;
    private View pay_type_view;
    private TextView pay_type;
    private TextView unit_price;
    private TextView amount_price;
    private TextView pay_price;

    private View car_info_view;
    private TextView car_register;
    private TextView tractor_no;
    private TextView trailer_no;
    private TextView driver_info;
    private TextView escort_info;

    private TextView tv_ok;

    /**
     * Key under which newInstance stores its argument. onViewCreated reads the order line id from
     * the launching Request under the same key with getLongExtra.
     */
    private static final String EXTRA_CONTENT = "content";
    /**
     * Zero means no order line is chosen: getOrderDetail does nothing and checkData rejects
     * submission.
     */
    private long orderDetailId;
    /**
     * Weight being applied for. The buttons and the text watcher keep it between 0 and maxWeight,
     * and getOrderDetail presets it to the weight still left on the order.
     */
    private double applyWeight = 0;
    /**
     * Upper bound for applyWeight: purchaseWeight plus excess minus billApplyWeight. For example,
     * 100 + 5 - 30 gives 75.
     */
    private double maxWeight = 0;
    /**
     * True for distribution codes "20", "50" and "60", as set in setData. It switches the date to
     * minute precision, shows the receiver rows and makes the address required.
     */
    private boolean isSendProduct = false;
    /**
     * Discount share for this pick-up, computed by setPrice and sent as deductionAmounts.
     */
    private double takeAmount = 0;

    /**
     * Distribution code; setData maps each known code to its label.
     */
    private String sendType;
    /**
     * Zero means no warehouse; only positive ids are put into requests.
     */
    private long warehouseId;
    private String warehouseName;
    /**
     * Controls whether the warehouse row is shown. changWareAddressPrice also reads it to decide
     * whether a warehouse must be chosen before a price lookup.
     */
    private boolean warehouseSelect = false;

    /**
     * Holds yyyy-MM-dd text, or yyyy-MM-dd HH:mm text when isSendProduct is set; orderApply
     * appends the missing seconds before sending.
     */
    private String applyDate;
    /**
     * Unit price. It starts from the order detail and is replaced by each successful warehouse or
     * address price lookup.
     */
    private BigDecimal finalPrice = BigDecimal.ZERO;
    private AddressInfo.Results receiverAddress;

    private CarListBean tractor;
    private CarListBean trailer;
    private DriverListBean driver;
    private DriverListBean escort;

    /**
     * Loaded order line; null until getOrderDetail succeeds. Most listeners and setPrice read from
     * it.
     */
    private DeliverApplyDetailBean detailBean;

    //商品相关
    private long skuId;
    private String skuName;
    private String materielCode;
    /**
     * Product choices for the picker. The first entry is the current product, built locally from
     * skuId, skuName and materielCode; the server's alternatives follow.
     */
    private ArrayList<DeliverApplyDetailBean.SkuItem> skuList;
    private ArrayList<DeliverApplyDetailBean.WarehouseItem> warehouseList;
    /**
     * Date the picker opens on; it is kept in step with applyDate.
     */
    private Date selectDate = null;
    /**
     * Label for the date row, also used in the picker's out-of-range message.
     */
    private String dateTitle = null;
    /**
     * The three formats match the three text shapes used here: picked day, picked day and minute,
     * and server timestamps.
     */
    private SimpleDateFormat sfDay = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sfMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat sfSecond = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String Zero = "0";
    private static final String Period = ".";
    /**
     * Days added to the order expiry to get the last selectable date. It stays 0 until
     * getArriveDateCount returns.
     */
    int arriveDateCount = 0;

    /**
     * Packs content as a string argument under EXTRA_CONTENT.
     */
    public static TakeApplyFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        TakeApplyFragment tabContentFragment = new TakeApplyFragment();
        tabContentFragment.setArguments(args);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_take_apply, null);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Switches the status bar to dark icons; onDestroyView switches it back.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = view.findViewById(R.id.title);
        order_code = view.findViewById(R.id.order_code);
        product_name = view.findViewById(R.id.product_name);
        weight_minus = view.findViewById(R.id.weight_minus);
        apply_weight = view.findViewById(R.id.apply_weight);
        weight_add = view.findViewById(R.id.weight_add);
        send_type = view.findViewById(R.id.send_type);
        ware_house_view = view.findViewById(R.id.ware_house_view);
        ware_house = view.findViewById(R.id.ware_house);
        apply_date_title = view.findViewById(R.id.apply_date_title);
        apply_date = view.findViewById(R.id.apply_date);
        receiver_company_view = view.findViewById(R.id.receiver_company_view);
        receiver_company = view.findViewById(R.id.receiver_company);
        receiver_address_view = view.findViewById(R.id.receiver_address_view);
        receiver_address = view.findViewById(R.id.receiver_address);
        receipt_ok = view.findViewById(R.id.receipt_ok);
        remark = view.findViewById(R.id.remark);
        pay_type_view = view.findViewById(R.id.pay_type_view);
        pay_type = view.findViewById(R.id.pay_type);
        amount_price = view.findViewById(R.id.amount_price);
        unit_price = view.findViewById(R.id.unit_price);
        pay_price = view.findViewById(R.id.pay_price);

        car_info_view = view.findViewById(R.id.car_info_view);
        car_register = view.findViewById(R.id.car_register);
        tractor_no = view.findViewById(R.id.tractor_no);
        trailer_no = view.findViewById(R.id.trailer_no);
        driver_info = view.findViewById(R.id.driver_info);
        escort_info = view.findViewById(R.id.escort_info);
        tv_ok = view.findViewById(R.id.tv_ok);

        // Defaults to 0 when the Request has no id, in which case getOrderDetail returns at once
        // and the form stays empty.
        orderDetailId = getRequest().getLongExtra(EXTRA_CONTENT, 0);
        mTitleView.setText("提货申请");

        // Listeners are attached before the two requests start. The requests run independently;
        // arriveDateCount is only read when the date picker opens.
        setListener();
        getArriveDateCount();
        getOrderDetail();
    }

    /**
     * Wires every tap on the form. Pickers are opened as fragments, and their results come back
     * through onMessageEvent rather than through return values.
     */
    private void setListener() {
        // Opens the order picker with the current id; the choice returns as SELECT_ORDER_BACK.
        order_code.setOnClickListener(v -> {
            Request request = new Request(SelectOrderFragment.class);
            request.putExtra("id", orderDetailId);
            startFragment(request);
        });

        product_name.setOnClickListener(v -> {
            if (detailBean == null) {
                ToastUtils.show(getContext(), "请先选择订单");
                return;
            }
            // Passes the current id as a string so the picker can match it against each item's
            // itemCode.
            Request request = new Request(SelectProductFragment.class);
            request.putExtra("content", skuList);
            request.putExtra("id", "" + skuId);
            startFragment(request);
        });

        // Steps down by one ton, clamping at 0 and greying the minus icon there. setText fires the
        // text watcher, which checks the value again, calls setPrice and may request a new price.
        weight_minus.setOnClickListener(v -> {
            applyWeight -= 1;
            if (applyWeight <= 0) {
                applyWeight = 0;
                weight_minus.setImageResource(R.mipmap.icon_no_small_minus);
            }
            apply_weight.setText("" + applyWeight);

            setPrice();
        });
        // Steps up by one ton, clamping at maxWeight. For example, 74.5 with a maximum of 75
        // becomes 75.5, then 75. The text watcher then runs as for the minus button.
        weight_add.setOnClickListener(v -> {
            applyWeight += 1;
            if (applyWeight > maxWeight) {
                applyWeight = maxWeight;
            }
            apply_weight.setText("" + applyWeight);
            weight_minus.setImageResource(R.mipmap.icon_small_minus);

            setPrice();
        });
        // Sanitises typed weight, syncs applyWeight, updates both icons and the price, and
        // re-requests the unit price because that lookup sends the weight.
        apply_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //校验小数位数，防止小数点位数无限制输入
                String content = editable.toString().trim();
                //小数点之后保留三位数字
                if (content.contains(Period)) {
                    // Counts the digits after the point. For "12.3456" this is 7 - 1 - 2 = 4,
                    // which is over 3, so the text becomes "12.345". Replacing the Editable runs
                    // this watcher again on the shortened text.
                    int pos = content.length() - 1 - content.indexOf(Period);
                    if (pos > 3) {//固定小数点位数
                        content = content.substring(0, content.indexOf(Period) + 3 + 1);
                        editable.replace(0, editable.length(), content);
                    }
                }
                //如果直接输入"."则指定位0.
                if (content.equals(Period)) {
                    content = "0" + content;
                    editable.replace(0, editable.length(), content);
                }
                //小数点前面保留最多一位0
                if (content.startsWith(Zero)) {
                    if (content.length() > 1) {
                        if (!content.substring(1, 2).equals(Period)) {
                            editable.replace(0, editable.length(), Zero);
                            content = Zero;
                        }
                    }
                }
                // Text ending in a point is parsed without it, so "12." counts as 12 while the
                // user keeps typing.
                if (content.endsWith(Period)) {
                    applyWeight = Double.parseDouble(content.substring(0, content.indexOf(Period)));
                } else if (!TextUtils.isEmpty(content)) {
                    applyWeight = Double.parseDouble(content);
                } else {
                    applyWeight = 0;
                }
                if (applyWeight <= 0) {
                    if (applyWeight < 0) {
                        editable.replace(0, editable.length(), Zero);
                    }
                    applyWeight = 0;
                    weight_minus.setImageResource(R.mipmap.icon_no_small_minus);
                } else {
                    weight_minus.setImageResource(R.mipmap.icon_small_minus);
                }
                // Anything over the maximum is rewritten. With maxWeight 75, typing 80 leaves
                // "75.0" in the field, because a double is concatenated into the text.
                if (applyWeight >= maxWeight) {
                    if (applyWeight > maxWeight) {
                        editable.replace(0, editable.length(), "" + maxWeight);
                    }
                    applyWeight = maxWeight;
                    weight_add.setImageResource(R.mipmap.icon_no_small_plus);
                } else {
                    weight_add.setImageResource(R.mipmap.icon_small_plus);
                }

                setPrice();
                // Re-prices only when the location is complete: code "20" with an address, or any
                // other code with a warehouse chosen.
                if (("20".equals(sendType) && receiverAddress != null)
                        || (warehouseId != 0 && !"20".equals(sendType))) {//重量变化后重新获取单价
                    changWareAddressPrice(warehouseId, warehouseName, receiverAddress);
                }
            }
        });

        // The picker gets the current code and the order's deliveryWay; the choice returns as
        // SELECT_SEND_TYPE_BACK.
        send_type.setOnClickListener(v -> {
            if (detailBean != null) {
                Request request = new Request(SelectSendTypeFragment.class);
                request.putExtra("sendType", sendType);
                request.putExtra("deliveryWay", detailBean.deliveryWay);
                startFragment(request);
            } else {
                ToastUtils.show(getContext(), "请先选择订单");
            }
        });

        // Taps do nothing until warehouses are loaded. They are also ignored for code "20" when
        // typeFlag is 1.
        ware_house.setOnClickListener(v -> {
            if (detailBean != null && warehouseList != null && !warehouseList.isEmpty()) {
                if ("20".equals(sendType) && detailBean.typeFlag == 1) {
                    return;
                }
                Request request = new Request(SelectWareHouseFragment.class);
                request.putExtra("content", warehouseList);
                request.putExtra("id", "" + warehouseId);
                startFragment(request);
            }
        });

        apply_date.setOnClickListener(v -> {
            if (detailBean == null) {
                ToastUtils.show(getContext(), "请先选择订单");
                return;
            }

            // Last selectable date is the order expiry plus arriveDateCount days, for example
            // expiry plus 3 days. If the expiry is missing or cannot be parsed, endDate stays null
            // and is passed as such.
            Date endDate = null;
            Date expireDate = null;
            try {
                expireDate = sfSecond.parse(detailBean.expireDate);
            } catch (Exception e) {

            }
            if (expireDate != null) {
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(expireDate);
                endCal.add(Calendar.DAY_OF_MONTH, arriveDateCount);
                endDate = endCal.getTime();
            }

            // Allows dates from now onward, with minute precision when isSendProduct is set.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), isSendProduct, new Date(), endDate, selectDate, dateTitle + "不能超过订单有效日期");
            dialog.show();
            // The picked text is parsed back with the format that matches the current mode, so the
            // next opening starts on it. If parsing fails, the previous selectDate is kept.
            dialog.setOnClickListener(time -> {
                applyDate = time;
                try {
                    if (isSendProduct) {
                        selectDate = sfMinute.parse(time);
                    } else {
                        selectDate = sfDay.parse(time);
                    }
                } catch (Exception e) {

                }

                apply_date.setText(applyDate);
            });
        });
        // The company and address rows open the same address list with type 2; the choice returns
        // as SELECT_ADDRESS_BACK.
        receiver_company.setOnClickListener(v -> {
            Request request = new Request(ShippingAddressFragment.class);
            request.putExtra("type", 2);
            startFragment(request);
        });
        receiver_address.setOnClickListener(v -> {
            Request request = new Request(ShippingAddressFragment.class);
            request.putExtra("type", 2);
            startFragment(request);
        });
        // Registers a new vehicle: a tractor opens AddCarFragment without a type, and a trailer
        // passes type 1.
        car_register.setOnClickListener(v -> {
            AddCarSelectDialog dialog = new AddCarSelectDialog(getContext());
            dialog.show();
            dialog.setOnClickListener(v1 -> {
                if (v1.getId() == R.id.tractor) {
                    startFragment(AddCarFragment.class);
                } else if (v1.getId() == R.id.trailer) {
                    Request request = new Request(AddCarFragment.class);
                    request.putExtra("type", 1);
                    startFragment(request);
                }
            });
        });
        // Reads detailBean.orderDetailId, so this needs a loaded order. The current tractor's id
        // is sent so the picker can mark it.
        tractor_no.setOnClickListener(v -> {
            Request request = new Request(SelectCarInfoFragment.class);
            request.putExtra("type", 0);//牵引车
            request.putExtra("orderDetailId", detailBean.orderDetailId);
            request.putExtra("warehouseId", warehouseId);
            if (tractor != null) {
                request.putExtra("carId", tractor.carBuyerId);
            }
            startFragment(request);
        });
        // Same as the tractor picker, with type 1; the result returns as SELECT_TRAILER_BACK.
        trailer_no.setOnClickListener(v -> {
            Request request = new Request(SelectCarInfoFragment.class);
            request.putExtra("type", 1);//挂车
            request.putExtra("orderDetailId", detailBean.orderDetailId);
            request.putExtra("warehouseId", warehouseId);
            if (trailer != null) {
                request.putExtra("carId", trailer.carBuyerId);
            }
            startFragment(request);
        });
        // The driver picker opens without a type, and the escort picker passes type 1. Their
        // results arrive as separate events.
        driver_info.setOnClickListener(v -> {
            startFragment(SelectDriverInfoFragment.class);
        });
        escort_info.setOnClickListener(v -> {
            Request request = new Request(SelectDriverInfoFragment.class);
            request.putExtra("type", 1);//押运员
            startFragment(request);
        });
        // Preselects the current payment code; the choice returns as SELECT_PAY_TYPE_BACK.
        pay_type_view.setOnClickListener(v -> {
            if (detailBean == null) {
                ToastUtils.show(getContext(), "请先选择订单");
                return;
            }
            Request request = new Request(SelectPayTypeFragment.class);
            request.putExtra("select", detailBean.payType);
            startFragment(request);
        });
        tv_ok.setOnClickListener(v -> orderApply());
    }

    /**
     * Fetches the number of extra days allowed after order expiry for the date picker. Failures
     * only show a toast, leaving arriveDateCount at 0.
     */
    private void getArriveDateCount() {
        String url = OnlineService.getArriveDateValidity();
        // Reads the integer under returnData when the response is non-empty.
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONObject rsp = JSONObject.parseObject(response);
                    if (rsp != null) {
                        arriveDateCount = rsp.getInteger("returnData");
                    }
                }
            }
        });
    }

    /**
     * Loads the order line and resets the whole form from it. Product, weights, distribution type,
     * warehouse and price come from the response, while date, address and crew are cleared before
     * setData redraws.
     */
    private void getOrderDetail() {
        if (orderDetailId == 0) return;

        String url = OnlineService.getApplyDeliverInfoUrl(orderDetailId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                detailBean = JSON.parseObject(data, DeliverApplyDetailBean.class);
                skuId = detailBean.skuId;
                // Worked example: with purchase 100, excess 5 and already applied 30, the maximum
                // is 75 and the remaining weight is 70, so applyWeight starts at 70.
                BigDecimal maxWeightBD = detailBean.purchaseWeight;//订单重量
                BigDecimal leftWeight = detailBean.purchaseWeight;
                if (maxWeightBD != null && detailBean.excess != null) {
                    maxWeightBD = maxWeightBD.add(detailBean.excess);
                }
                if (detailBean.purchaseWeight != null && detailBean.billApplyWeight != null) {//剩余提货重量
                    leftWeight = leftWeight.subtract(detailBean.billApplyWeight);
                    maxWeightBD = maxWeightBD.subtract(detailBean.billApplyWeight);
                }
                maxWeight = maxWeightBD == null ? 0 : maxWeightBD.doubleValue();
                applyWeight = leftWeight == null ? 0 : leftWeight.doubleValue();
                skuName = detailBean.skuName;
                materielCode = detailBean.materielCode;
                sendType = detailBean.distributionType;
                // A deliveryWay of "30" overrides the order's own distribution type with "20".
                if ("30".equals(detailBean.deliveryWay)) {
                    sendType = "20";
                }
                warehouseList = new ArrayList<>();
                if (detailBean.wareList != null) {
                    warehouseList.addAll(detailBean.wareList);
                }
                warehouseId = detailBean.warehouseId;
                warehouseName = detailBean.warehouseName;
                // Shows the warehouse row only when the order already names a warehouse.
                if (TextUtils.isEmpty(warehouseName)) {
                    warehouseSelect = false;
                } else {
                    warehouseSelect = true;
                }
                // Clearing applyDate makes setData fill in the default date. The address is
                // fetched separately, and setAddress runs again when it arrives.
                applyDate = null;
                receiverAddress = null;
                if (detailBean.addressId > 0) {
                    getAddressInfo(detailBean.addressId);
                }
                finalPrice = detailBean.finalPrice;

                // Rebuilt on each load so the picker lists the current product first.
                skuList = new ArrayList<>();
                DeliverApplyDetailBean.SkuItem curSkuItem = new DeliverApplyDetailBean.SkuItem();
                curSkuItem.itemCode = "" + skuId;
                curSkuItem.extend1 = skuName;
                curSkuItem.extend2 = materielCode;
                skuList.add(curSkuItem);
                if (detailBean != null && detailBean.skuList != null && !detailBean.skuList.isEmpty()) {
                    skuList.addAll(detailBean.skuList);
                }

                // Crew and vehicles are tied to the previous order, so they are cleared for
                // re-selection.
                tractor = null;
                trailer = null;
                driver = null;
                escort = null;

                setData();
            }
        });
    }

    /**
     * Fetches a saved address by id and shows it. On failure nothing changes, so the rows keep
     * showing the required placeholder.
     */
    private void getAddressInfo(long addressId) {
        String url = OnlineService.getDetailAddressUrl(addressId);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String errMsg) {

            }

            @Override
            public void onWhSuccess(Call call, String data) {
                if (!TextUtils.isEmpty(data)) {
                    receiverAddress = JSONObject.parseObject(data, AddressInfo.Results.class);
                    setAddress();
                }
            }
        });
    }

    /**
     * Redraws the entire form from the shared fields and recomputes isSendProduct and dateTitle
     * from sendType. A code not listed falls back to the truck self-pickup label and day-only
     * dates.
     */
    private void setData() {
        order_code.setText(detailBean.orderCode);
        product_name.setText(skuName);
        apply_weight.setText("" + applyWeight);

        String sendTypeShow = "汽运自提";
        dateTitle = "预计提货日期";
        isSendProduct = false;
        switch (sendType) {
            case "10"://汽运自提
                sendTypeShow = "汽运自提";
                dateTitle = "预计提货日期";
                break;
            case "20"://汽运送货
                sendTypeShow = "汽运送货";
                dateTitle = "期望到货时间";
                isSendProduct = true;
                break;
            case "30"://货权转移
                sendTypeShow = "货权转移";
                dateTitle = "预计提货日期";
                break;
            case "40"://船运自提
                sendTypeShow = "船运自提";
                dateTitle = "预计提货日期";
                break;
            case "50"://船运送货
                sendTypeShow = "船运送货";
                dateTitle = "期望到货时间";
                isSendProduct = true;
                break;
            case "60"://铁运送货
                sendTypeShow = "铁运送货";
                dateTitle = "期望到货时间";
                isSendProduct = true;
                break;
        }
        send_type.setText(sendTypeShow);

        apply_date_title.setText(dateTitle);
        // When no date is set, the default is tomorrow at 15:00. It is formatted as day-and-minute
        // text in delivery mode, or day only otherwise.
        if (TextUtils.isEmpty(applyDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);//默认时间在当前时间+1天
            calendar.set(Calendar.HOUR_OF_DAY, 15);//时位设置为15
            calendar.set(Calendar.MINUTE, 0);//分位设置为0

            Date nextDayDate = calendar.getTime();
            selectDate = nextDayDate;
            if (isSendProduct) {
                applyDate = sfMinute.format(nextDayDate);
            } else {
                applyDate = sfDay.format(nextDayDate);
            }
        }
        apply_date.setText(applyDate);

        // Warehouse and address rows depend on warehouseSelect and isSendProduct, which are both
        // settled above.
        setWareHouse();

        setAddress();

        String payTypeShow = "承兑";
        //支付方式 10:承兑，20:电汇，30:信用证
        switch (detailBean.payType) {
            case "10":
                payTypeShow = "承兑";
                break;
            case "20":
                payTypeShow = "电汇";
                break;
            case "30":
                payTypeShow = "信用证";
                break;
        }
        pay_type.setText(payTypeShow);
        setPrice();

        // Vehicle and crew rows apply only to code "10", which checkData also enforces.
        if (!"10".equals(sendType)) {//不是汽运自提
            car_info_view.setVisibility(View.GONE);
        } else {
            car_info_view.setVisibility(View.VISIBLE);
        }

        // Vehicle labels are redrawn here. Driver and escort labels are redrawn by setDriverInfo,
        // which onMessageEvent calls.
        setCarInfo();
    }

    /**
     * Shows the warehouse row only when a warehouse applies. It shows the name, or the required
     * placeholder when the name is empty.
     */
    private void setWareHouse() {
        if (warehouseSelect) {
            ware_house_view.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(warehouseName)) {
                ware_house.setText(warehouseName);
            } else {
                ware_house.setText("必选");
            }
        } else {
            ware_house_view.setVisibility(View.GONE);
        }
    }

    /**
     * Receiver rows appear only in delivery mode. The address shown joins province, city, region
     * and street with no separators.
     */
    private void setAddress() {
        if (isSendProduct) {
            receiver_address_view.setVisibility(View.VISIBLE);
            receiver_company_view.setVisibility(View.VISIBLE);
            if (receiverAddress != null) {
                receiver_company.setText(receiverAddress.receiverName);
                String address = receiverAddress.receiverProvinces + receiverAddress.receiverCities + receiverAddress.receiverRegions + receiverAddress.receiverAddress;
                receiver_address.setText(address);
            } else {
                receiver_company.setText("必选");
                receiver_address.setText("必选");
            }
        } else {
            receiver_address_view.setVisibility(View.GONE);
            receiver_company_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each plate number, or the required placeholder when the vehicle is not chosen.
     */
    private void setCarInfo() {
        if (tractor == null) {
            tractor_no.setText("必选");
        } else {
            tractor_no.setText(tractor.carNo);
        }
        if (trailer == null) {
            trailer_no.setText("必选");
        } else {
            trailer_no.setText(trailer.carNo);
        }
    }

    /**
     * The escort placeholder says required for hazardous goods (isDangerous "1") and optional
     * otherwise, matching the escort check in checkData.
     */
    private void setDriverInfo() {
        if (driver == null) {
            driver_info.setText("必选");
        } else {
            driver_info.setText(driver.personName + " " + driver.personPhone + "\n" + driver.personIdcard);
        }
        if (escort == null) {
            if ("1".equals(detailBean.isDangerous)) {//危化品
                escort_info.setText("必选");
            } else {
                escort_info.setText("选填");
            }
        } else {
            escort_info.setText(escort.personName + " " + escort.personPhone + "\n" + escort.personIdcard);
        }
    }

    /**
     * Spreads the order's discount evenly per ton and caps this pick-up's share at what is left
     * for the remaining weight. Example: discount 200 over 100 tons gives 2 per ton. With 30 tons
     * already applied, 70 remain, so the cap is 140. Applying 20 tons gives 40, and applying 70 or
     * more gives 140.
     */
    private void setPrice() {
        //单次提货优惠金额=（订单优惠金额）/订单计划提货总吨数
        //实际次提货优惠金额=单次提货优惠金额*次提货重量
        double totalAmount = 0;
        if (detailBean.deductionAmounts != null) {
            totalAmount = detailBean.deductionAmounts.doubleValue();
        }
        double singleAmount = totalAmount / detailBean.purchaseWeight.doubleValue();

        double totalTakeWeight = 0;
        if (detailBean.billApplyWeight != null) {
            totalTakeWeight = detailBean.billApplyWeight.doubleValue();
        }
        double minusWeight = detailBean.purchaseWeight.subtract(BigDecimal.valueOf(totalTakeWeight)).doubleValue();
        double minusAmount = singleAmount * minusWeight;

        double takeWeight = applyWeight;
        double take = singleAmount * takeWeight;
        if (takeWeight >= minusWeight) {//大于等于剩余重量，取剩余重量的金额
            take = minusAmount;
        } else if (totalAmount < 0) {//如果是负数
            if (take <= minusAmount) {
                take = minusAmount;
            }
        } else {
            if (take >= minusAmount) {
                take = minusAmount;
            }
        }

        takeAmount = take;
        amount_price.setText(NumberUtils.numberToString(takeAmount, 2, true));
        String finalPriceShow = NumberUtils.numberToString(finalPrice, 2, true);
        // Payable amount is the unit price times the weight, plus the discount share. For example,
        // 500 × 20 + 40 = 10040, all formatted to two decimals.
        double payPriceBD = finalPrice.multiply(BigDecimal.valueOf(applyWeight)).doubleValue() + takeAmount;
        String payPriceShow = NumberUtils.numberToString(payPriceBD, 2, true);
        unit_price.setText(finalPriceShow);
        pay_price.setText(payPriceShow);
    }

    /**
     * Asks the server for the warehouses that fit a product and distribution code, then applies
     * the change through setResponse. When must is true and the server reports an error with no
     * warehouses, only the error is shown and the form keeps its old product and type.
     */
    private void changeSkuSendType(long skuId, String skuName, String materielCode, String changeSendType,
                                   boolean must) {
        //商品配送方式变化，或者配送方式变化，则要获取仓库地址
        String url = OnlineService.getSelectWareListBySkuSendUrl();
        JSONObject object = new JSONObject();
        object.put("spuId", detailBean.spuId);
        object.put("skuId", skuId);
        object.put("orderType", detailBean.orderType);
        object.put("orderDate", detailBean.createDate);
        object.put("distributionType", changeSendType);
        OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhErrorContinueCallback() {
            @Override
            public void onWhFailure(Call call, String errMsg) {
                ToastUtils.show(getContext(), errMsg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                List<DeliverApplyDetailBean.WarehouseItem> warehouseResult = JSON.parseArray(data, DeliverApplyDetailBean.WarehouseItem.class);
                setResponse(skuId, skuName, materielCode, changeSendType, warehouseResult, false);
            }

            @Override
            public void onWhErrorContinue(Call call, String errMsg, String data) {
                List<DeliverApplyDetailBean.WarehouseItem> warehouseResult = JSON.parseArray(data, DeliverApplyDetailBean.WarehouseItem.class);

                if (must && (warehouseResult == null || warehouseResult.isEmpty())) {//手动选的配送方式必须要有仓库地址
                    ToastUtils.show(getContext(), errMsg);
                } else {
                    setResponse(skuId, skuName, materielCode, changeSendType, warehouseResult, true);
                }
            }
        });
    }

    /**
     * Commits a product or distribution-type change and resets everything that depends on it. When
     * transType is "20" the order's fixed warehouse is kept. Otherwise the warehouse is cleared
     * and the returned list is offered for picking. Address, date, vehicles and crew are cleared
     * before setData redraws.
     */
    private void setResponse(long skuId, String skuName, String materielCode, String changeSendType,
                             List<DeliverApplyDetailBean.WarehouseItem> warehouseResult, boolean noChangeId) {
        warehouseList.clear();
        this.skuId = skuId;
        this.skuName = skuName;
        this.sendType = changeSendType;

        warehouseId = 0;
        warehouseName = null;
        warehouseSelect = false;
        if ("20".equals(detailBean.transType)) {
            warehouseId = detailBean.warehouseId;
            warehouseName = detailBean.warehouseName;
            if (!TextUtils.isEmpty(warehouseName)) {
                warehouseSelect = true;
            }
        } else {
            if (warehouseResult != null && warehouseResult.size() > 0) {
                warehouseSelect = true;
                warehouseList.addAll(warehouseResult);
            }
        }

        this.materielCode = materielCode;

        receiverAddress = null;
        applyDate = null;

        tractor = null;
        trailer = null;
        driver = null;
        escort = null;

        setData();
    }

    /**
     * Applies a warehouse and/or address choice. For codes "20", "50" and "60", the choice is
     * stored without a price lookup when the address is missing, or when a warehouse is required
     * but id is 0. Example: code "20" with warehouseSelect true, an address and id 0 stays local,
     * while id 7 triggers the lookup. Every other case asks the server for a unit price first.
     */
    private void changWareAddressPrice(long id, String name, AddressInfo.Results address) {
        if (("20".equals(sendType) || "50".equals(sendType) || "60".equals(sendType)) &&
                !((!warehouseSelect || id != 0) && address != null)) {
            warehouseId = id;
            warehouseName = name;
            if (address != null) {
                receiverAddress = address;
                setAddress();
            }
            setWareHouse();
        } else {
            String url = OnlineService.getSelectPriceByWareAddressUrl();
            JSONObject object = new JSONObject();
            object.put("orderId", detailBean.orderId);
            object.put("orderDetailId", detailBean.orderDetailId);
            object.put("orderCode", detailBean.orderCode);
            object.put("ordercloseMax", detailBean.excess);
            object.put("orderType", detailBean.orderType);
            object.put("distributionType", sendType);
            object.put("payType", detailBean.payType);
            object.put("spuId", detailBean.spuId);
            object.put("skuId", skuId);
            // The weight is part of the price query, which is why weight edits re-run this lookup.
            object.put("purchaseWeight", applyWeight);
            if (id > 0) {
                object.put("warehouseId", id);
            }
            if (!TextUtils.isEmpty(name)) {
                object.put("warehouseName", name);
            }
            if (address != null) {
                object.put("receiverProvincesCode", address.receiverProvincesCode);
                object.put("receiverCitiesCode", address.receiverCitiesCode);
                object.put("receiverRegionsCode", address.receiverRegionsCode);
                object.put("receiverAddress", address.receiverAddress);
            }
            OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String errMsg) {
                    ToastUtils.show(getContext(), errMsg);
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    // A missing price is treated as zero. Warehouse, address and price are only
                    // committed in this success path, so a failed lookup leaves the previous
                    // choice in place.
                    BigDecimal finalPrice = JSONObject.parseObject(data).getBigDecimal("finalPrice");
                    if (finalPrice == null) {
                        finalPrice = BigDecimal.ZERO;
                    }
                    warehouseId = id;
                    warehouseName = name;
                    TakeApplyFragment.this.finalPrice = finalPrice;
                    if (address != null) {
                        receiverAddress = address;
                        setAddress();
                    }

                    setWareHouse();
                    setPrice();
                }
            });
        }
    }

    /**
     * Submits the application after checkData passes and the user confirms; any other dialog
     * button does nothing.
     */
    private void orderApply() {
        if (!checkData()) {
            return;
        }

        CommTipDialog dialog = new CommTipDialog(getContext());
        dialog.show();
        dialog.setContent("您确认要递交提货申请吗？");
        dialog.setOnClickListener(v -> {
            if (v.getId() == R.id.tv_ok) {
                String url = OnlineService.getDeliverApplyAddUrl();
                JSONObject object = new JSONObject();
                object.put("orderDetailId", detailBean.orderDetailId);
                object.put("payType", detailBean.payType);
                object.put("skuId", skuId);
                object.put("skuName", skuName);
                object.put("materielCode", materielCode);
                object.put("needReceipt", receipt_ok.isChecked() ? "1" : "0");
                object.put("ordercloseMax", detailBean.excess);
                object.put("purchaseWeight", applyWeight);
                object.put("deductionAmounts", takeAmount);
                object.put("distributionType", sendType);
                if (isSendProduct) {
                    // Appends ":00" to minute text in delivery mode and " 00:00:00" to day text
                    // otherwise, giving full timestamps. receiverAddress is non-null here because
                    // checkData requires it in delivery mode.
                    object.put("arrivalDate", applyDate + ":00");
                    object.put("addressId", receiverAddress.id);
                } else if ("30".equals(sendType)) {
                    object.put("pickDate", applyDate + " 00:00:00");
                } else {
                    object.put("pickDate", applyDate + " 00:00:00");
                }
                if (warehouseId > 0) {
                    object.put("warehouseId", warehouseId);
                }
                if (!TextUtils.isEmpty(warehouseName)) {
                    object.put("warehouseName", warehouseName);
                }

                // checkData guarantees tractor, trailer and driver for this code; the escort is
                // sent only when one was chosen.
                if ("10".equals(sendType)) {//汽运自提
                    object.put("tractorCode", tractor.carNo);
                    object.put("trailerCode", trailer.carNo);
                    object.put("driverName", driver.personName);
                    object.put("driverIdCard", driver.personIdcard);
                    object.put("driverMobile", driver.personPhone);
                    if (escort != null) {
                        object.put("escortName", escort.personName);
                        object.put("escortIdCard", escort.personIdcard);
                        object.put("escortMobile", escort.personPhone);
                    }
                }

                String remarkStr = remark.getText().toString().trim();
                if (!TextUtils.isEmpty(remarkStr)) {
                    object.put("mainRemark", remarkStr);
                }
                // The progress dialog is closed on both outcomes.
                showProgressDialog("正在提交...");
                OkHttpUtils.postOkhttpRequest(url, object.toString(), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String errMsg) {
                        closeProgressDialog();
                        ToastUtils.show(getContext(), errMsg);
                    }

                    @Override
                    public void onWhSuccess(Call call, String data) {
                        closeProgressDialog();
                        ToastUtils.show(getContext(), "提交成功");
                        // Broadcasts a logistics list refresh before leaving so other screens
                        // reload.
                        EventBus.getDefault().post(new WHEvent(WHEvent.LOGISTICS_LIST_REFRESH));
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Checks the form in a fixed order and toasts the first problem found. A warehouse is required
     * for every code except "20", the address only in delivery mode, and vehicles and driver only
     * for "10".
     */
    private boolean checkData() {
        if (orderDetailId == 0) {
            ToastUtils.show(getContext(), "请选择订单");
            return false;
        }
        if (applyWeight <= 0) {
            ToastUtils.show(getContext(), "请输入提货重量");
            return false;
        }
        if (!"20".equals(sendType) && TextUtils.isEmpty(warehouseName)) {
            ToastUtils.show(getContext(), "请选择仓库");
            return false;
        }
        if (TextUtils.isEmpty(applyDate)) {
            ToastUtils.show(getContext(), "请选择日期");
            return false;
        }
        if (isSendProduct && receiverAddress == null) {
            ToastUtils.show(getContext(), "请选择收货地址");
            return false;
        }
        if ("10".equals(sendType)) {//汽运自提
            if (tractor == null) {
                ToastUtils.show(getContext(), "请选择牵引车");
                return false;
            }
            if (trailer == null) {
                ToastUtils.show(getContext(), "请选择挂车");
                return false;
            }
            if (driver == null) {
                ToastUtils.show(getContext(), "请选择司机");
                return false;
            }
            if ("1".equals(detailBean.isDangerous) && escort == null) {//危化品
                ToastUtils.show(getContext(), "请选择押运员信息");
                return false;
            }
        }

        return true;
    }

    /**
     * Receives results from the pickers opened in setListener and routes each status to the
     * matching update.
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        if (event.getStatus() == WHEventWithData.SELECT_ORDER_BACK) {
            // Choosing the same order again is ignored; a different one reloads and resets the
            // whole form.
            long newOrderId = (Long) event.getData();
            if (orderDetailId != newOrderId) {
                orderDetailId = newOrderId;
                getOrderDetail();
            }
        } else if (event.getStatus() == WHEventWithData.SELECT_PRODUCT_BACK) {
            DeliverApplyDetailBean.SkuItem skuItem = (DeliverApplyDetailBean.SkuItem) event.getData();
            // Product changes pass must as false, so the change applies even when the server
            // returns no warehouses.
            long newSkuId = Long.parseLong(skuItem.itemCode);
            if (skuId != newSkuId) {
                //商品变化，要获取仓库地址
                changeSkuSendType(newSkuId, skuItem.extend1, skuItem.extend2, sendType, false);
            }
        } else if (event.getStatus() == WHEventWithData.SELECT_SEND_TYPE_BACK) {
            // Distribution-type changes pass must as true, so a type with no warehouse is refused
            // with the server's message.
            String changeSendType = event.getData().toString();
            if (!sendType.equals(changeSendType)) {
                //配送方式变化，要获取仓库地址
                changeSkuSendType(skuId, skuName, materielCode, changeSendType, true);
            }

            // Runs even when the type is unchanged, refreshing the driver and escort labels.
            setDriverInfo();
        } else if (event.getStatus() == WHEventWithData.SELECT_WAREHOUSE_BACK) {
            DeliverApplyDetailBean.WarehouseItem warehouse = (DeliverApplyDetailBean.WarehouseItem) event.getData();
            long newId = Long.parseLong(warehouse.warehouseId);
            if (warehouseId != newId) {//仓库变化
                // In code "20" with no address yet, the warehouse is stored without a price
                // lookup; the lookup runs once an address arrives.
                if ("20".equals(sendType) && receiverAddress == null) {//没有收货地址时只更新仓库
                    warehouseId = newId;
                    warehouseName = warehouse.warehouseName;
                    setWareHouse();
                } else {
                    changWareAddressPrice(newId, warehouse.warehouseName, receiverAddress);
                }
            }
        } else if (event.getStatus() == WHEventWithData.SELECT_ADDRESS_BACK) {
            AddressInfo.Results addressInfo = (AddressInfo.Results) event.getData();
            // Compares by id, so picking the same saved address again does nothing.
            if (receiverAddress == null || receiverAddress.id != addressInfo.id) {
                changWareAddressPrice(warehouseId, warehouseName, addressInfo);
            }
        } else if (event.getStatus() == WHEventWithData.SELECT_TRACTOR_BACK) {
            tractor = (CarListBean) event.getData();

            setCarInfo();
        } else if (event.getStatus() == WHEventWithData.SELECT_TRAILER_BACK) {
            // A null result clears the trailer, and the label shows the required placeholder
            // again.
            if (event.getData() == null) {//不绑定挂车
                trailer = null;
            } else {
                trailer = (CarListBean) event.getData();
            }

            setCarInfo();
        } else if (event.getStatus() == WHEventWithData.SELECT_DRIVER_BACK) {
            driver = (DriverListBean) event.getData();

            setDriverInfo();
        } else if (event.getStatus() == WHEventWithData.SELECT_ESCORT_BACK) {
            escort = (DriverListBean) event.getData();

            setDriverInfo();
        } else if (event.getStatus() == WHEventWithData.SELECT_PAY_TYPE_BACK) {
            BaseFilterBean payType = (BaseFilterBean) event.getData();
            pay_type.setText(payType.name);
            // The new code is written into detailBean because later price and submit requests read
            // payType from there; the price is then fetched again for it.
            detailBean.payType = payType.id;

            changWareAddressPrice(warehouseId, warehouseName, receiverAddress);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores light status-bar icons for the screen underneath.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
}
