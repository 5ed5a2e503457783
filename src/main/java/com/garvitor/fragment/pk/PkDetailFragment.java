/*
 * Shows one auction's details and lets permitted users bid a price and quantity on it.
 * onViewCreated binds the views and listeners, reads the auction id from the arguments and calls
 * loadData. A successful load starts the polling timer for statuses 20, 30 and 40, fills the
 * views, then chains getLowHighQuota, which fetches the bid thresholds and then the offer records.
 * Each timer tick calls getOfferRecords to refresh prices, status, the record list and the result
 * banner; status 50 or onDestroy cancels it. The stepper and bid handlers read pkDetailInfo, so
 * they expect loadData to have filled it first.
 */
package com.garvitor.fragment.pk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.PkDetailInfo;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.WebViewFragment;
import com.garvitor.fragment.order.OrderDetailFragment;
import com.garvitor.fragment.pk.adapter.PkStateAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.DateUtil;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.CountDownView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Overrides onMessageEvent from BaseFragment to react to role changes while the screen is open.
 */
public class PkDetailFragment extends BaseFragment {
    /**
     * Argument key for the auction id, written by newInstance and read in onViewCreated with 0 as
     * the default.
     */
    private static final String EXTRA_CONTENT = "content";
    private ImageView mProductImg;
    private TextView mProductStatus;
    private LinearLayout mProductPriceBg;
    private TextView mProductMinPrice;
    private TextView mProductMaxPrice;
    private TextView mProductNoPriceNumber;
    private TextView mPkPriceTotal;
    private TextView mPkPriceStart;
    private TextView mPkPricePromise;
    private TextView mPkTitle;
    private TextView mPkNumber;
    private TextView mPkDetailInfo, mPkDetailInfo2;
    private LinearLayout mPkDetailLayout;
    private TextView mPkPriceStart2;
    private TextView mPkPostWay;
    private TextView mPkPostRoom;
    private TextView mPkStartTime;
    private TextView mPkEndTime;
    private TextView mPkPriceEndTime;
    private TextView mPkSummary;
    private CountDownView mPkTimerLayout;
    private LinearLayout mPkResultFailLayout;
    private FrameLayout mPkResultSuccessLayout;
    private TextView mPkResultProductNumber;
    private TextView mPkGoOrder;
    private TextView mCurrentMoney;
    private TextView mMyMoney;
    private TextView mPkAddPriceSpeed;
    private TextView mPkWeightSpeed;
    private ImageView mPriceMinusBtn;
    private EditText mPkPriceMid;
    private ImageView mPricePlusBtn;
    private ImageView mWeightMinusBtn;
    private EditText mPkWeightMid;
    private ImageView mWeightPlusBtn;
    private TextView mPostPrice;
    private RecyclerView mRecyclerView;
    private PkStateAdapter mPkAdapter;
    /**
     * Initial backing list handed to the adapter; later refreshes replace the adapter data with
     * allList or myList through setNewData rather than editing this list.
     */
    private List<PkDetailInfo.PkState> mData = new ArrayList<>();
    private View bottom_control;
    /**
     * Selected record tab: true shows allList, false shows myList. Every refresh passes this flag
     * back to updateRecordsList so polling keeps the user's tab.
     */
    private boolean mIsAllRecordList = true;
    private View mTipsView;
    private View mListBackground;
    /**
     * Null until the first detail response arrives; status, lastTimeFlag and the two quotas are
     * then overwritten in place by the quota and record responses.
     */
    private PkDetailInfo pkDetailInfo;
    /**
     * Auction id used in every request URL and in the bid body.
     */
    private long mAuId;
    /**
     * Baseline for the bid-size check. It starts at startPrice, is raised to the server's maxPrice
     * on first load when that is higher, and becomes the submitted price after a successful bid.
     * Example: start 1000 and maxPrice 1050 give 1050, so entering 1080 is a diff of 30.
     */
    private double mLastPrice = 0;
    private TextView mPkResultFailTitle;
    private TextView mPkResultFailContent;
    /**
     * Latest offer-record response; null until the first one arrives, which disables the
     * go-to-order button and the record list.
     */
    private PkDetailInfo.AuctionDiscussSo mAuctionDiscussSo;

    /**
     * Creates the fragment with the auction id stored in its arguments, which onViewCreated reads.
     */
    public static PkDetailFragment newInstance(long content) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_CONTENT, content);
        PkDetailFragment fragment = new PkDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root; the fragment framework attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_pk_detail, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTipsView = view.findViewById(R.id.tips);
        mProductImg = view.findViewById(R.id.product_img);
        mProductStatus = view.findViewById(R.id.product_status);
        mProductPriceBg = view.findViewById(R.id.product_price_bg);
        mProductMinPrice = view.findViewById(R.id.product_min_price);
        mProductMaxPrice = view.findViewById(R.id.product_max_price);
        mProductNoPriceNumber = view.findViewById(R.id.product_no_price_number);
        mPkPriceTotal = view.findViewById(R.id.pk_price_total);
        mPkPriceStart = view.findViewById(R.id.pk_price_start);
        mPkPricePromise = view.findViewById(R.id.pk_price_promise);
        mPkTitle = view.findViewById(R.id.pk_title);
        mPkNumber = view.findViewById(R.id.pk_number);
        mPkDetailInfo = view.findViewById(R.id.pk_detail_info);
        mPkDetailInfo2 = view.findViewById(R.id.pk_detail_info_2);
        mPkDetailLayout = view.findViewById(R.id.pk_detail_layout);
        mPkPriceStart2 = view.findViewById(R.id.pk_price_start_2);
        mPkPostWay = view.findViewById(R.id.pk_post_way);
        mPkPostRoom = view.findViewById(R.id.pk_post_room);
        mPkStartTime = view.findViewById(R.id.pk_start_time);
        mPkEndTime = view.findViewById(R.id.pk_end_time);
        mPkPriceEndTime = view.findViewById(R.id.pk_price_end_time);
        mPkSummary = view.findViewById(R.id.pk_summary);
        mPkTimerLayout = view.findViewById(R.id.pk_timer_layout);
        mPkResultFailLayout = view.findViewById(R.id.pk_result_fail_layout);
        mPkResultSuccessLayout = view.findViewById(R.id.pk_result_success_layout);
        mPkResultProductNumber = view.findViewById(R.id.pk_result_product_number);
        mPkGoOrder = view.findViewById(R.id.pk_go_order);
        mCurrentMoney = view.findViewById(R.id.current_money);
        mMyMoney = view.findViewById(R.id.my_money);
        mPkAddPriceSpeed = view.findViewById(R.id.pk_add_price_speed);
        mPriceMinusBtn = view.findViewById(R.id.price_minus_btn);
        mPkPriceMid = view.findViewById(R.id.pk_price_mid);
        mPricePlusBtn = view.findViewById(R.id.price_plus_btn);
        mPkWeightSpeed = view.findViewById(R.id.pk_weight_speed);
        mWeightMinusBtn = view.findViewById(R.id.weight_minus_btn);
        mPkWeightMid = view.findViewById(R.id.pk_weight_mid);
        mWeightPlusBtn = view.findViewById(R.id.weight_plus_btn);
        mPostPrice = view.findViewById(R.id.post_price);
        mRecyclerView = view.findViewById(R.id.list);
        mListBackground = view.findViewById(R.id.list_background);
        bottom_control = view.findViewById(R.id.bottom_control);
        mPkResultFailTitle = view.findViewById(R.id.pk_result_fail_title);
        mPkResultFailContent = view.findViewById(R.id.pk_result_fail_content);

        // Listeners are attached before any data has loaded, so a click that reads pkDetailInfo
        // can arrive before loadData's callback has set it.
        setOnClickListener();
        // The adapter is built over the empty mData list and is filled later by updateRecordsList.
        mPkAdapter = new PkStateAdapter(getContext(), mData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mPkAdapter.bindToRecyclerView(mRecyclerView);
        // A missing argument yields 0, which is still used as the auction id.
        mAuId = getArguments().getLong(EXTRA_CONTENT, 0);
        // loadData only starts the request; setRoleView runs right away and does not depend on the
        // response.
        loadData();
        setRoleView();
    }

    private void loadData() {
        // Fetches the auction detail. On failure nothing is shown and the timer is never started.
        OkHttpUtils.getOkhttpRequest(OnlineService.getPkDetailUrl(mAuId), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String description) {
            }

            @Override
            public void onWhSuccess(Call call, String content) {
                LogUtils.d("onResponse: " + content);
                // Replaces the whole pkDetailInfo, so any quotas from an earlier response are lost
                // until getLowHighQuota copies them in again.
                pkDetailInfo = JSON.parseObject(content, PkDetailInfo.class);
                // Polls only statuses 20, 30 and 40 (labelled upcoming, bidding and evaluation in
                // updateStatus); 10 and 50 stay static. The timer is a field initializer, so it
                // already exists when this runs.
                if (pkDetailInfo.status == 20 || pkDetailInfo.status == 30 || pkDetailInfo.status == 40) {
                    mCountDownTimer.start();
                }
                // updateView runs first so that mLastPrice holds startPrice before the record
                // response may raise it.
                updateView();
                getLowHighQuota();
            }
        });
    }

    /**
     * Copies the detail fields into the views and resets both input fields. It returns at once if
     * no detail has loaded.
     */
    private void updateView() {
        if (pkDetailInfo == null) {
            return;
        }
        // Resets the bid baseline and the price field to the start price. Plain double
        // concatenation shows 1000 as "1000.0".
        mLastPrice = pkDetailInfo.startPrice;
        mPkPriceMid.setText(mLastPrice + "");
        if (!TextUtils.isEmpty(pkDetailInfo.spuPicturePath)) {
            GlideUtils.loadRoundImg(getContext(), pkDetailInfo.spuPicturePath, mProductImg, UIUtils.dip2px(4.0F));
        }
        // Sets the status badge, the timer and the bid button before the text fields are filled.
        updateStatus(pkDetailInfo.status);
        mPkPriceTotal.setText(pkDetailInfo.quantity + "");
        mPkPriceStart.setText(pkDetailInfo.startPrice + "");
        mPkPricePromise.setText(pkDetailInfo.depositRatio + "");
        // The quantity field starts at the minimum quantity, the lower bound the weight controls
        // enforce.
        mPkWeightMid.setText(pkDetailInfo.quantityMin + "");
        mPkTitle.setText(pkDetailInfo.auDescription);
        mPkNumber.setText("竞价编号：" + pkDetailInfo.auCode);
        mPkPriceStart2.setText("起拍价格：" + pkDetailInfo.startPrice + "元/吨");
        // Any deliveryWay other than 10, 20 or 30 leaves the text as the layout defines it.
        switch (pkDetailInfo.deliveryWay) {
            case 10:
                mPkPostWay.setText("配送方式：仅自提");
                break;
            case 20:
                mPkPostWay.setText("配送方式：自提可配送");
                break;
            case 30:
                mPkPostWay.setText("配送方式：仅配送");
                break;
        }
        mPkPostRoom.setText("发货仓库：" + pkDetailInfo.warehouseName);
        mPkStartTime.setText("开始时间：" + DateUtil.timeStamp2Date(pkDetailInfo.validBeginDate));
        mPkEndTime.setText("截止时间：" + DateUtil.timeStamp2Date(pkDetailInfo.validEndDate));
        mPkPriceEndTime.setText("收款截止时间：" + DateUtil.timeStamp2Date(pkDetailInfo.payTimeLimit));
        mPkSummary.setText(pkDetailInfo.remak);
        mPkAddPriceSpeed.setText("加价梯度：" + pkDetailInfo.addPriceGrad + "元/吨");
        mPkWeightSpeed.setText("加量梯度：" + pkDetailInfo.addQuantityGrad + "吨");

    }

    /**
     * Maps a status code to the badge, the timer and the bid button. Only 30 enables the bid
     * button, and unknown codes change nothing. Polling calls this every second, so for 40 and 50
     * PK_FINISH_REFRESH is posted on each tick that reaches them.
     */
    private void updateStatus(int status) {
        switch (status) {
            case 10://待发布
                mPostPrice.setEnabled(false);
                mPostPrice.setBackgroundResource(R.drawable.bg_dddddd_corner_20);
                mProductStatus.setText("待发布");
                mProductStatus.setBackgroundResource(R.drawable.bg_2973e4_corner_4);
                mPkTimerLayout.setVisibility(View.GONE);
                break;
            case 20://即将开始
                mPostPrice.setEnabled(false);
                mPostPrice.setBackgroundResource(R.drawable.bg_dddddd_corner_20);
                mProductStatus.setText("即将开始");
                mProductStatus.setBackgroundResource(R.drawable.bg_e66969_corner_4);
                mPkTimerLayout.setBgDrawable(R.drawable.bg_15489f_corner_4);
                mPkTimerLayout.setLeftText("距开始");
                mPkTimerLayout.setVisibility(View.VISIBLE);
                break;
            case 30://进行中
                mPostPrice.setEnabled(true);
                mPostPrice.setBackgroundResource(R.drawable.bg_2973e4_corner_20);
                mProductStatus.setText("竞价中");
                mProductStatus.setBackgroundResource(R.drawable.bg_2973e4_corner_4);
                mPkTimerLayout.setLeftText("距结束");
                mPkTimerLayout.setBgDrawable(R.drawable.bg_15489f_corner_4);
                mPkTimerLayout.setVisibility(View.VISIBLE);
                // lastTimeFlag comes from the record response; a value of 1 switches the timer to
                // the red background with the last-extension label.
                if (pkDetailInfo.lastTimeFlag == 1) {
                    mPkTimerLayout.setBgDrawable(R.drawable.bg_e95050_corner_4);
                    mPkTimerLayout.setRightText("最后1次\n延时");
                }
                break;
            case 40://评标中
                mPostPrice.setEnabled(false);
                mPostPrice.setBackgroundResource(R.drawable.bg_dddddd_corner_20);
                mProductStatus.setText("评标中");
                mProductStatus.setBackgroundResource(R.drawable.bg_2973e4_corner_4);
                mPkTimerLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new WHEvent(WHEvent.PK_FINISH_REFRESH));
                break;
            case 50://已结束
                mPostPrice.setEnabled(false);
                mPostPrice.setBackgroundResource(R.drawable.bg_dddddd_corner_20);
                // The final status stops polling here, whichever path delivered it.
                stopCountDownTimer();
                mProductStatus.setText("已结束");
                mProductStatus.setBackgroundResource(R.drawable.bg_80000000_corner_4);
                mPkTimerLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new WHEvent(WHEvent.PK_FINISH_REFRESH));
                break;
        }
    }

    /**
     * Wires every control. The stepper, editor and bid handlers dereference pkDetailInfo directly.
     */
    private void setOnClickListener() {
        mTipsView.setOnClickListener(v -> {
            Request request = new Request(WebViewFragment.class);
            request.putExtra("type", WebViewFragment.TYPE_PK_RULES);
            startFragment(request);
        });
        // Does nothing until a record response has set mAuctionDiscussSo; opens the order with its
        // orderId under the "content" key.
        mPkGoOrder.setOnClickListener(v -> {
            if (mAuctionDiscussSo != null) {
                Request request = new Request(OrderDetailFragment.class);
                request.putExtra("content", mAuctionDiscussSo.orderId);
                startFragment(request);
            }
        });
        // These two handlers toggle between the collapsed link and the expanded detail block.
        mPkDetailInfo.setOnClickListener(v -> {
            mPkDetailLayout.setVisibility(View.VISIBLE);
            mPkDetailInfo.setVisibility(View.GONE);
        });
        mPkDetailInfo2.setOnClickListener(v -> {
            mPkDetailLayout.setVisibility(View.GONE);
            mPkDetailInfo.setVisibility(View.VISIBLE);
        });
        // Restyles both tabs and shows allList; the handler below mirrors it for myList. Both
        // store the choice so polling keeps it.
        mCurrentMoney.setOnClickListener(v -> {
            mCurrentMoney.setTextColor(getResources().getColor(R.color.color_2973E4));
            mMyMoney.setTextColor(getResources().getColor(R.color.color_333333));
            mCurrentMoney.setBackgroundResource(R.drawable.pk_detail_tab_back);
            mMyMoney.setBackgroundResource(R.color.white);
            mIsAllRecordList = true;
            updateRecordsList(true);
        });
        mMyMoney.setOnClickListener(v -> {
            mCurrentMoney.setTextColor(getResources().getColor(R.color.color_333333));
            mMyMoney.setTextColor(getResources().getColor(R.color.color_2973E4));
            mCurrentMoney.setBackgroundResource(R.color.white);
            mMyMoney.setBackgroundResource(R.drawable.pk_detail_tab_back);
            mIsAllRecordList = false;
            updateRecordsList(false);
        });
        mPriceMinusBtn.setOnClickListener(v -> {
            // The text is user-editable, so an empty or non-numeric value is ignored. The zero
            // check only skips a literal 0.
            double number;
            try {
                number = Double.parseDouble(mPkPriceMid.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            LogUtils.d("number: " + number);
            if (number == 0) {
                return;
            }
            // BigDecimal avoids double rounding when subtracting steps. Example: text 1050, step
            // 20, start 1000 gives 1030. Text 1010 gives 990, which is clamped to 1000 with a
            // toast. When the value is below the step, nothing changes.
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(pkDetailInfo.addPriceGrad);
            BigDecimal start = BigDecimal.valueOf(pkDetailInfo.startPrice);
            if (number >= pkDetailInfo.addPriceGrad) {
                numberBg = numberBg.subtract(unit);
                if (numberBg.compareTo(start) == -1) {
                    numberBg = start;
                    ToastUtils.show(getContext(), "已最低价格");
                }
                mPkPriceMid.setText(NumberUtils.numberToString(numberBg, 2));
            }
        });
        // Only swaps the minus icon to its disabled look when the price is at or below the start
        // price. The text is never modified here, and unparseable input is ignored.
        mPkPriceMid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                double startPrice = pkDetailInfo.startPrice;
                if (!TextUtils.isEmpty(str)) {
                    try {
                        double price = Double.parseDouble(str);
                        if (price <= pkDetailInfo.startPrice) {
                            mPriceMinusBtn.setImageResource(R.mipmap.icon_no_big_minus);
                        } else {
                            mPriceMinusBtn.setImageResource(R.mipmap.icon_big_minus);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // On Done, a value at or below the start price is replaced with the start price.
        // Unparseable text also becomes the start price, because price is initialised to it before
        // parsing. Returning true consumes every editor action, Done or not.
        mPkPriceMid.setOnEditorActionListener((view, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                double price = pkDetailInfo.startPrice;
                String str = mPkPriceMid.getText().toString();
                try {
                    price = Double.parseDouble(str);
                    if (price <= pkDetailInfo.startPrice) {
                        price = pkDetailInfo.startPrice;
                    }
                } catch (Exception ignored) {
                }
                mPkPriceMid.setText(price + "");
                UIUtils.hideInputMethod(getActivity());
            }
            return true;
        });
        // Adds one price step with no upper limit. Example: 1000 with step 20 becomes 1020, passed
        // to numberToString with 2 as the scale.
        mPricePlusBtn.setOnClickListener(v -> {
            double number;
            try {
                number = Double.parseDouble(mPkPriceMid.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            LogUtils.d("number: " + number);
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(pkDetailInfo.addPriceGrad);
            numberBg = numberBg.add(unit);
            mPkPriceMid.setText(NumberUtils.numberToString(numberBg, 2));
        });
        // Mirrors the price minus button but floors at quantityMin and uses 3 as the scale. It
        // likewise ignores a literal 0 and values below one step.
        mWeightMinusBtn.setOnClickListener(v -> {
            double number;
            try {
                number = Double.parseDouble(mPkWeightMid.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            LogUtils.d("number: " + number);
            if (number == 0) {
                return;
            }
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(pkDetailInfo.addQuantityGrad);
            BigDecimal min = BigDecimal.valueOf(pkDetailInfo.quantityMin);
            if (number >= pkDetailInfo.addQuantityGrad) {
                numberBg = numberBg.subtract(unit);
                if (numberBg.compareTo(min) == -1) {
                    numberBg = min;
                    ToastUtils.show(getContext(), "已最低量");
                }
                mPkWeightMid.setText(NumberUtils.numberToString(numberBg, 3));
            }
        });
        // Updates both quantity icons: minus is disabled at or below quantityMin and plus at or
        // above the total quantity. The text itself is left as typed.
        mPkWeightMid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                double quantityMin = pkDetailInfo.quantityMin;
                if (!TextUtils.isEmpty(str)) {
                    try {
                        double weight = Double.parseDouble(str);
                        if (weight <= pkDetailInfo.quantityMin) {
                            mWeightMinusBtn.setImageResource(R.mipmap.icon_no_big_minus);
                        } else {
                            mWeightMinusBtn.setImageResource(R.mipmap.icon_big_minus);
                        }
                        if (weight >= pkDetailInfo.quantity) {
                            mWeightPlusBtn.setImageResource(R.mipmap.icon_no_big_plus);
                        } else {
                            mWeightPlusBtn.setImageResource(R.mipmap.icon_big_plus);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // On Done, clamps the quantity to the range quantityMin to quantity. Unparseable text
        // falls back to quantityMin, the initial value of weight.
        mPkWeightMid.setOnEditorActionListener((view, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                double weight = pkDetailInfo.quantityMin;
                String str = mPkWeightMid.getText().toString();
                try {
                    weight = Double.parseDouble(str);
                    if (weight <= pkDetailInfo.quantityMin) {
                        weight = pkDetailInfo.quantityMin;
                    }
                    if (weight >= pkDetailInfo.quantity) {
                        weight = pkDetailInfo.quantity;
                    }
                } catch (Exception ignored) {
                }
                mPkWeightMid.setText(weight + "");
                UIUtils.hideInputMethod(getActivity());
            }
            return true;
        });
        // Adds one quantity step, capped at the total. Example: quantity 50, step 5, current 48
        // gives 53, which is clamped to 50 with a toast.
        mWeightPlusBtn.setOnClickListener(v -> {
            double number;
            try {
                number = Double.parseDouble(mPkWeightMid.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            LogUtils.d("number: " + number);
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(pkDetailInfo.addQuantityGrad);
            BigDecimal max = BigDecimal.valueOf(pkDetailInfo.quantity);
            numberBg = numberBg.add(unit);
            if (numberBg.compareTo(max) == 1) {
                numberBg = max;
                ToastUtils.show(getContext(), "已是最大量");
            }
            mPkWeightMid.setText(NumberUtils.numberToString(numberBg, 3));
        });
        // Validates and routes a bid. Status 20 is refused with a toast. Otherwise the price step
        // above mLastPrice decides the route, using the quotas from getLowHighQuota. Example: last
        // 1000, low 50, high 200. A bid of 1030 posts directly, 1100 asks for confirmation first,
        // and 1250 is only told to re-enter.
        mPostPrice.setOnClickListener(v -> {
            if (pkDetailInfo.status == 20) {
                ToastUtils.show(getContext(), "还未开始");
                return;
            }
            double number;
            try {
                number = Double.parseDouble(mPkPriceMid.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // A price below mLastPrice gives a negative diff, which falls in the first branch and
            // is sent without a dialog.
            double diff = number - mLastPrice;
            if (diff < pkDetailInfo.lowQuota) {
                doPostPrice();
            } else if (diff >= pkDetailInfo.lowQuota && diff < pkDetailInfo.highQuota) {
                // Only the dialog's tv_ok view triggers the post; any other click on the dialog
                // sends nothing.
                CommTipDialog dialog = new CommTipDialog(getContext());
                dialog.show();
                dialog.setContent("您本次出价较高，请确认竞拍出价");
                dialog.setTvOk("确认出价");
                dialog.setOnClickListener(view -> {
                    if (view.getId() == R.id.tv_ok) {
                        doPostPrice();
                    }
                });
            } else if (diff >= pkDetailInfo.highQuota) {
                // No click listener is set on this dialog, so this branch never sends a bid.
                CommTipDialog dialog = new CommTipDialog(getContext());
                dialog.show();
                dialog.setContent("您本次出价过高，请重新输入价格");
                dialog.setTvOk("重新出价");
            }
        });
    }

    /**
     * Sends the bid as the raw field texts for price and quantity; the server does its own parsing
     * and checking.
     */
    private void doPostPrice() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("auId", mAuId);
        jsonObject.put("confirmPrice", mPkPriceMid.getText().toString());
        jsonObject.put("confirmQuantity", mPkWeightMid.getText().toString());
        OkHttpUtils.postOkhttpRequest(OnlineService.getPkAddDiscussUrl(), jsonObject.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String description) {
                // The server's failure description is shown as is, and mLastPrice keeps its old
                // value.
                ToastUtils.show(getActivity(), description);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                // The baseline moves to the price now in the field, so the next bid's diff is
                // measured from this bid.
                mLastPrice = Double.parseDouble(mPkPriceMid.getText().toString());
                ToastUtils.show(getActivity(), "出价成功");
            }
        });
    }

    /**
     * Roles 0 and 1 see the bid controls; every other role value hides them.
     */
    private void setRoleView() {
        int role = App.getUserRole();
        if (role == 0 || role == 1) {
            bottom_control.setVisibility(View.VISIBLE);
        } else {
            bottom_control.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies role visibility when a USER_ROLE_REFRESH event arrives; other events are ignored
     * here.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.USER_ROLE_REFRESH) {
            setRoleView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops the per-second requests once the fragment is destroyed.
        stopCountDownTimer();
    }

    /**
     * Cancel is harmless if the timer was never started or has already been stopped.
     */
    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Runs two requests in sequence: thresholds first, then offer records, so the bid handler
     * never sees records without quotas from this chain. The second callback matches
     * getOfferRecords but can also raise mLastPrice, and it does not stop the timer itself;
     * updateStatus still stops it for status 50.
     */
    private void getLowHighQuota() {
        OkHttpUtils.getOkhttpRequest(OnlineService.getAuActionUrl(mAuId), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String description) {
            }

            @Override
            public void onWhSuccess(Call call, String content) {
                LogUtils.d("onResponse: " + content);
                PkDetailInfo tempPkDetailInfo = JSON.parseObject(content, PkDetailInfo.class);
                // Only the two quotas are taken from this response; the rest of its fields are
                // discarded.
                pkDetailInfo.highQuota = tempPkDetailInfo.highQuota;
                pkDetailInfo.lowQuota = tempPkDetailInfo.lowQuota;
                OkHttpUtils.getOkhttpRequest(OnlineService.getAuActionOfferRecordUrl(mAuId), new WhCallback() {
                    @Override
                    public void onWhFailure(Call call, String description) {
                    }

                    @Override
                    public void onWhSuccess(Call call, String content) {
                        LogUtils.d("onResponse: " + content);
                        mAuctionDiscussSo = JSON.parseObject(content, PkDetailInfo.AuctionDiscussSo.class);
                        if (mAuctionDiscussSo != null) {
                            mProductMinPrice.setText(mAuctionDiscussSo.minPrice + "元");
                            mProductMaxPrice.setText(mAuctionDiscussSo.maxPrice + "元");
                            mProductNoPriceNumber.setText("" + mAuctionDiscussSo.surplusQuantity);
                            pkDetailInfo.lastTimeFlag = mAuctionDiscussSo.lastTimeFlag;
                            // Stores the server status into pkDetailInfo before rendering it, so
                            // the bid handler's status check sees the refreshed value.
                            updateStatus(pkDetailInfo.status = mAuctionDiscussSo.status);
                            if (!TextUtils.isEmpty(mAuctionDiscussSo.endTime)) {
                                mPkTimerLayout.setTimeView(mAuctionDiscussSo.endTime);
                            }
                            // Only this first record response lifts the baseline and price field
                            // to the current highest bid. Polling never changes mLastPrice, so
                            // afterwards it moves only with this user's successful bids.
                            if (mAuctionDiscussSo.maxPrice > pkDetailInfo.startPrice) {
                                mLastPrice = mAuctionDiscussSo.maxPrice;
                                mPkPriceMid.setText(mLastPrice + "");
                            }
                            updateRecordsList(mIsAllRecordList);
                            if (mAuctionDiscussSo.status == 50) {
                                // isDeal 2 shows the success banner. Its text is the auction code
                                // plus the part of bidWinMsg from the first "请于" onward; without
                                // that marker only the fixed prefix and code are shown.
                                if (mAuctionDiscussSo.isDeal == 2) {
                                    mPkResultSuccessLayout.setVisibility(View.VISIBLE);
                                    mPkResultFailLayout.setVisibility(View.GONE);
                                    StringBuilder msg = new StringBuilder();
                                    msg.append("您好，您参与的当前竞价");
                                    msg.append(pkDetailInfo.auCode);
                                    msg.append("已中标。\n");
                                    int index = mAuctionDiscussSo.bidWinMsg.indexOf("请于");
                                    if (index >= 0) {
                                        msg.append(mAuctionDiscussSo.bidWinMsg.substring(index));
                                    }
                                    mPkResultProductNumber.setText(msg.toString());
                                } else {
                                    mPkResultSuccessLayout.setVisibility(View.GONE);
                                    mPkResultFailLayout.setVisibility(View.VISIBLE);
                                    mPkResultFailTitle.setText("竞拍失败！");
                                    mPkResultFailContent.setText("很遗憾，您参与的竞拍未能中标，请留意其他竞拍信息，谢谢您的参与！");
                                }
                            } else {
                                // Before the final status neither result banner is shown.
                                mPkResultSuccessLayout.setVisibility(View.GONE);
                                mPkResultFailLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on each timer tick. It refreshes prices, remaining quantity, timer end, status,
     * records and result banner, but it never touches mLastPrice or the input fields, so the
     * user's typing is not overwritten.
     */
    private void getOfferRecords() {
        OkHttpUtils.getOkhttpRequest(OnlineService.getAuActionOfferRecordUrl(mAuId), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String description) {
            }

            @Override
            public void onWhSuccess(Call call, String content) {
                LogUtils.d("onResponse: " + content);
                mAuctionDiscussSo = JSON.parseObject(content, PkDetailInfo.AuctionDiscussSo.class);
                if (mAuctionDiscussSo != null) {
                    mProductMinPrice.setText(mAuctionDiscussSo.minPrice + "元");
                    mProductMaxPrice.setText(mAuctionDiscussSo.maxPrice + "元");
                    mProductNoPriceNumber.setText("" + mAuctionDiscussSo.surplusQuantity);
                    if (!TextUtils.isEmpty(mAuctionDiscussSo.endTime)) {
                        mPkTimerLayout.setTimeView(mAuctionDiscussSo.endTime);
                    }
                    pkDetailInfo.lastTimeFlag = mAuctionDiscussSo.lastTimeFlag;
                    // Writes the polled status back so the bid handler's status check stays
                    // current; status 50 also stops the timer inside updateStatus.
                    updateStatus(pkDetailInfo.status = mAuctionDiscussSo.status);
                    // Re-renders the record list using whichever tab is currently selected.
                    updateRecordsList(mIsAllRecordList);
                    if (mAuctionDiscussSo.status == 50) {
                        if (mAuctionDiscussSo.isDeal == 2) {
                            mPkResultSuccessLayout.setVisibility(View.VISIBLE);
                            mPkResultFailLayout.setVisibility(View.GONE);
                            StringBuilder msg = new StringBuilder();
                            msg.append("您好，您参与的当前竞价");
                            msg.append(pkDetailInfo.auCode);
                            msg.append("已中标。\n");
                            int index = mAuctionDiscussSo.bidWinMsg.indexOf("请于");
                            if (index >= 0) {
                                msg.append(mAuctionDiscussSo.bidWinMsg.substring(index));
                            }
                            mPkResultProductNumber.setText(msg.toString());
                        } else {
                            mPkResultSuccessLayout.setVisibility(View.GONE);
                            mPkResultFailLayout.setVisibility(View.VISIBLE);
                            mPkResultFailTitle.setText("竞拍失败！");
                            mPkResultFailContent.setText("很遗憾，您参与的竞拍未能中标，请留意其他竞拍信息，谢谢您的参与！");
                        }
                        stopCountDownTimer();
                    } else {
                        mPkResultSuccessLayout.setVisibility(View.GONE);
                        mPkResultFailLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Returns early unless both lists are present. The empty-state background depends on both
     * lists, not on the selected tab. Example: with allList empty and myList holding 2 entries,
     * the "all" tab shows an empty list and no background.
     */
    private void updateRecordsList(boolean isAll) {
        if (mAuctionDiscussSo == null || mAuctionDiscussSo.allList == null || mAuctionDiscussSo.myList == null) {
            return;
        }
        if (mAuctionDiscussSo.allList.isEmpty() && mAuctionDiscussSo.myList.isEmpty()) {
            mListBackground.setVisibility(View.VISIBLE);
        } else {
            mListBackground.setVisibility(View.GONE);
        }
        if (isAll) {
            mPkAdapter.setNewData(mAuctionDiscussSo.allList);
        } else {
            mPkAdapter.setNewData(mAuctionDiscussSo.myList);
        }
    }

    // Polls the offer records every second for up to ten days
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 60 * 24 * 10 * 1000, 1000) {
        // Runs every 1000 ms, the first tick on start. The total of 864,000,000 ms still fits in
        // an int, and each tick issues one records request.
        @Override
        public void onTick(long millisUntilFinished) {
            getOfferRecords();
        }

        // After ten days polling simply ends; no final refresh is made.
        @Override
        public void onFinish() {

        }
    };
}
