/*
 * Binds each PkParticipating item to a bidding row. The row shows summary text, a status tag, a
 * countdown, a nested list of the user's earlier bids, and two editable fields for price and
 * tonnage with minus and plus steppers. The steppers, text watchers and the keyboard Done action
 * keep these fields near the item's start price, minimum quantity and total quantity. Pressing the
 * post button while status is 30 parses the price and fetches quota limits in getLowHighQuota.
 * Depending on how far the bid rises, it then posts at once, asks for confirmation or only warns;
 * doPostPrice sends the two field texts and broadcasts an update event.
 */
package com.garvitor.fragment.pk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvitor.R;
import com.garvitor.bean.PkDetailInfo;
import com.garvitor.bean.PkParticipating;
import com.garvitor.dialog.CommTipDialog;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.GlideUtils;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.SimpleCountDownView;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.garvitor.widgets.recyclerviewadapter.BaseViewHolder;

import java.math.BigDecimal;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PkAttendingAdapter extends BaseQuickAdapter<PkParticipating, BaseViewHolder> {

    /**
     * Used for image loading, toasts, layout managers and dialogs, including inside network
     * callbacks that run after the bind has finished.
     */
    private Context mContext;

    public PkAttendingAdapter(Context context) {
        super(R.layout.item_pk_attending);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PkParticipating item) {
        // A fresh AttendingView is built on every bind, so its fields point only at this row's
        // views.
        AttendingView attending = initView(helper);

        // The 4dp corner radius is converted to pixels before loading.
        GlideUtils.loadRoundImg(mContext, item.spuPicturePath, attending.mHeaderImg, UIUtils.dip2px(4));
        updateStatus(attending, item.status);
        attending.mPkCode.setText("竞价编号：" + item.auCode);
        attending.mTitle.setText(item.auDescription);
        attending.mPkAddPriceSpeed.setText("加价梯度：" + item.addPriceGrad + "元/吨");
        attending.mPkAddWeightSpeed.setText("加量梯度：" + item.addQuantityGrad + "吨");
        setPriceWeightData(attending, item);
        setCountDownBack(attending, item);
        // Builds the nested list of the user's earlier bids from item.auctionDiscussList.
        setMyPkList(attending, item);
        setTimerData(attending, item);

        // These are read before the defaults below are written. A row rebound for the same item
        // keeps the text it last showed; for another item, or when 0 here, the defaults are filled in.
        boolean sameItem = String.valueOf(item.auId).equals(attending.mPrice.getTag());
        attending.mPrice.setTag(String.valueOf(item.auId));
        double price = sameItem ? parseOrZero(attending.mPrice.getText().toString()) : 0;
        double weight = sameItem ? parseOrZero(attending.mPkWeight.getText().toString()) : 0;

        // Registers pk_detail so its clicks reach the adapter's child-click listener instead of
        // being handled in this method.
        helper.addOnClickListener(R.id.pk_detail);

        //降价
        attending.mPkMinPriceSpeed.setOnClickListener(v -> {
            // Empty or unparseable text counts as 0, and 0 makes the minus button do nothing.
            double number = parseOrZero(attending.mPrice.getText().toString());
            if (number == 0) return;
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(item.addPriceGrad);
            BigDecimal start = BigDecimal.valueOf(item.startPrice);
            // It only steps down when the value is at least one gradient; below that the field is
            // left as it is. BigDecimal keeps the subtraction exact. Example: price 105, gradient
            // 10 and start 100 give 95, which is below 100, so it is raised to 100 and a toast
            // says the minimum is reached.
            if (number >= item.addPriceGrad) {
                numberBg = numberBg.subtract(unit);
                if (numberBg.compareTo(start) == -1) {
                    numberBg = start;
                    ToastUtils.show(mContext, "已最低价格");
                }
                attending.mPrice.setText(NumberUtils.numberToString(numberBg, 2));
            }
        });

        //输入
        attending.mPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only swaps the minus icon: at or below the start price it shows the disabled
                // variant. Empty or unparseable text leaves the icon unchanged, and the text
                // itself is never corrected here.
                String str = s.toString();
                double startPrice = item.startPrice;
                if (!TextUtils.isEmpty(str)) {
                    try {
                        double price = Double.parseDouble(str);
                        if (price <= item.startPrice) {
                            attending.mPkMinPriceSpeed.setImageResource(R.mipmap.icon_no_big_minus);
                        } else {
                            attending.mPkMinPriceSpeed.setImageResource(R.mipmap.icon_big_minus);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

        // On Done, the typed price is raised to at least startPrice, and unparseable text falls
        // back to startPrice. The value is written with Java's double formatting, so 100 becomes
        // "100.0", and that write fires the watcher above. Returning true consumes every editor
        // action, not only Done.
        attending.mPrice.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                double curPrice = item.startPrice;
                String str = attending.mPrice.getText().toString();
                try {
                    curPrice = Double.parseDouble(str);
                    if (curPrice <= item.startPrice) {
                        curPrice = item.startPrice;
                    }
                } catch (Exception e) {

                }
                attending.mPrice.setText("" + curPrice);
            }
            return true;
        });

        //加价
        attending.mPkPlusPriceSpeed.setOnClickListener(v -> {
            // There is no upper limit: one gradient is added, and an empty or unparseable field
            // starts from 0. With gradient 10, an empty field becomes 10 as formatted by
            // NumberUtils.
            double number = parseOrZero(attending.mPrice.getText().toString());
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(item.addPriceGrad);
            numberBg = numberBg.add(unit);
            attending.mPrice.setText(NumberUtils.numberToString(numberBg, 2));
        });
        // This is the default price when the row is new or shows 0: the highest confirmed price if
        // it is above the start price, otherwise the start price. The watcher was attached first,
        // so this text also sets the minus icon.
        if (price == 0) {
            if (item.confirmPriceMax > item.startPrice) {
                attending.mPrice.setText("" + item.confirmPriceMax);
            } else {
                attending.mPrice.setText("" + item.startPrice);
            }
        }

        //减吨
        attending.mPkMinWeight.setOnClickListener(v -> {
            // Works like the price minus but is clamped to quantityMin. Unlike the price path, the
            // field is rewritten even when the value is below one gradient, which only reformats
            // it. Example: weight 5, gradient 2 and minimum 4 give 3, which is raised to 4 with a
            // toast.
            double number = parseOrZero(attending.mPkWeight.getText().toString());
            if (number == 0) return;
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(item.addQuantityGrad);
            BigDecimal min = BigDecimal.valueOf(item.quantityMin);
            if (number >= item.addQuantityGrad) {
                numberBg = numberBg.subtract(unit);
                if (numberBg.compareTo(min) == -1) {
                    numberBg = min;
                    ToastUtils.show(mContext, "已最低量");
                }
            }
            attending.mPkWeight.setText(NumberUtils.numberToString(numberBg, 3));
        });

        //输入吨
        attending.mPkWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates both weight icons: minus is disabled at or below quantityMin, and plus
                // is disabled at or above quantity.
                String str = s.toString();
                double quantityMin = item.quantityMin;
                if (!TextUtils.isEmpty(str)) {
                    try {
                        double weight = Double.parseDouble(str);
                        if (weight <= item.quantityMin) {
                            attending.mPkMinWeight.setImageResource(R.mipmap.icon_no_big_minus);
                        } else {
                            attending.mPkMinWeight.setImageResource(R.mipmap.icon_big_minus);
                        }
                        if (weight >= item.quantity) {
                            attending.mPkPlusWeight.setImageResource(R.mipmap.icon_no_big_plus);
                        } else {
                            attending.mPkPlusWeight.setImageResource(R.mipmap.icon_big_plus);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // Clamps to quantityMin first and then to quantity, so if quantityMin exceeds quantity the
        // result is quantity. Unparseable text becomes quantityMin.
        attending.mPkWeight.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                double curWeight = item.quantityMin;
                String str = attending.mPkWeight.getText().toString();
                try {
                    curWeight = Double.parseDouble(str);
                    if (curWeight <= item.quantityMin) {
                        curWeight = item.quantityMin;
                    }
                    if (curWeight >= item.quantity) {
                        curWeight = item.quantity;
                    }
                } catch (Exception e) {

                }
                attending.mPkWeight.setText("" + curWeight);
            }
            return true;
        });

        attending.mPkPlusWeight.setOnClickListener(v -> {
            // Adds one gradient and caps the result at quantity with a toast. Example: 9 plus
            // gradient 2 with quantity 10 gives 11, which is capped to 10. No lower bound is
            // checked here.
            double number = parseOrZero(attending.mPkWeight.getText().toString());
            BigDecimal numberBg = BigDecimal.valueOf(number);
            BigDecimal unit = BigDecimal.valueOf(item.addQuantityGrad);
            BigDecimal max = BigDecimal.valueOf(item.quantity);
            numberBg = numberBg.add(unit);
            if (numberBg.compareTo(max) == 1) {
                numberBg = max;
                ToastUtils.show(mContext, "已是最大量");
            }
            attending.mPkWeight.setText(NumberUtils.numberToString(numberBg, 3));
        });
        // The default weight is the user's previously confirmed quantity when that exists and is
        // nonzero, and quantityMin otherwise.
        if (weight == 0) {
            if (item.userDiscussAo != null && item.userDiscussAo.confirmQuantity != 0) {
                attending.mPkWeight.setText("" + item.userDiscussAo.confirmQuantity);
            } else {
                attending.mPkWeight.setText("" + item.quantityMin);
            }
        }

        // Wired last, after both fields hold their values.
        setPostClickListener(attending, item);
    }

    /**
     * A zero in any of these numbers is shown as "-" instead of 0. The tonnage line reads the won
     * sum over the total.
     */
    private void setPriceWeightData(AttendingView attending, PkParticipating item) {
        if (item.quantity == 0) {
            attending.mPkWeightTotal.setText("-");
        } else {
            attending.mPkWeightTotal.setText(item.wonQuantitySum + "吨/" + item.quantity + "吨");
        }
        attending.mProductMaxPrice.setText(item.confirmPriceMax == 0 ? "-" : item.confirmPriceMax + "元");
        attending.mProductMinPrice.setText(item.confirmPriceMin == 0 ? "-" : item.confirmPriceMin + "元");
    }

    /**
     * Leaves the timer unchanged when extend1 is null or empty.
     */
    private void setTimerData(AttendingView attending, PkParticipating item) {
        if (!TextUtils.isEmpty(item.extend1)) {
            attending.mTimer.setTimeView(item.extend1);
        }
    }

    /**
     * 报价
     */
    private void setPostClickListener(AttendingView attending, PkParticipating item) {
        // Status 30 is the only state with an enabled blue post button; every other status greys
        // it out and disables it.
        if (item.status == 30) {
            attending.mPostPrice.setBackgroundResource(R.drawable.bg_2973e4_corner_20);
            attending.mPostPrice.setEnabled(true);
        } else {
            attending.mPostPrice.setBackgroundResource(R.drawable.bg_dddddd_corner_20);
            attending.mPostPrice.setEnabled(false);
        }
        attending.mPostPrice.setOnClickListener(v -> {
            // The status is checked again at click time on the same item object. Unparseable price
            // text aborts without a message. The parsed number feeds only the quota check;
            // doPostPrice later sends the raw field text.
            if (item.status == 30) {
                double number;
                try {
                    number = Double.parseDouble(attending.mPrice.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                getLowHighQuota(attending, item, number);
            } else if (item.status < 30) {
                ToastUtils.show(mContext, "竞价未开始");
            } else if (item.status > 30) {
                ToastUtils.show(mContext, "竞价已结束");
            }
        });
    }

    private void setMyPkList(AttendingView attending, PkParticipating item) {
        // A new adapter and layout manager are created on every call, replacing whatever the
        // nested list showed before.
        PkAttendingPriceAdapter mPkAttendingPriceAdapter = new PkAttendingPriceAdapter(item.auctionDiscussList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        attending.mRecyclerView.setLayoutManager(linearLayoutManager);
        mPkAttendingPriceAdapter.bindToRecyclerView(attending.mRecyclerView);
    }

    /**
     * Posts auId plus the current price and weight field texts as strings, not as parsed numbers.
     * On success it shows a toast and posts PK_PRICE_UPDATE on the default EventBus; on failure it
     * shows the server message.
     */
    private void doPostPrice(AttendingView attending, PkParticipating item) {
        if (item.status == 30) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("auId", item.auId);
            jsonObject.put("confirmPrice", attending.mPrice.getText().toString());
            jsonObject.put("confirmQuantity", attending.mPkWeight.getText().toString());
            OkHttpUtils.postOkhttpRequest(OnlineService.getPkAddDiscussUrl(), jsonObject.toString(), new WhCallback() {
                @Override
                public void onWhFailure(Call call, String msg) {
                    ToastUtils.show(mContext, msg);
                }

                @Override
                public void onWhSuccess(Call call, String data) {
                    ToastUtils.show(mContext, "出价成功");
                    EventBus.getDefault().post(new WHEvent(WHEvent.PK_PRICE_UPDATE));
                }
            });
        } else if (item.status < 30) {
            ToastUtils.show(mContext, "竞价未开始");
        } else if (item.status > 30) {
            ToastUtils.show(mContext, "竞价已结束");
        }

    }

    /**
     * Maps status codes to tag text. Only 20 and 30 set a background and a timer label; 10, 40 and
     * 50 change the text alone, and unlisted codes change nothing. Status 50 also posts
     * PK_ATTENDING_REFRESH each time such an item is bound.
     */
    private void updateStatus(AttendingView attending, int status) {
        switch (status) {
            case 10:
                attending.mTag.setText("待发布");
                break;
            case 20:
                attending.mTag.setText("即将开始");
                attending.mTag.setBackgroundResource(R.drawable.bg_ebeb11_corner_10);
                attending.mTimer.setLeftText("距开始");
                break;
            case 30:
                attending.mTag.setText("竞价中");
                attending.mTag.setBackgroundResource(R.drawable.bg_2973e4_corner_10);
                attending.mTimer.setLeftText("距结束");
                break;
            case 40:
                attending.mTag.setText("评标中");
                break;
            case 50:
                //已结束
                EventBus.getDefault().post(new WHEvent(WHEvent.PK_ATTENDING_REFRESH));
                attending.mTag.setText("已结束");
                break;
        }
    }

    private void getLowHighQuota(AttendingView attending, PkParticipating item, double number) {
        // Fetches the item's detail to read lowQuota and highQuota, then measures how far the bid
        // exceeds the current reference price.
        OkHttpUtils.getOkhttpRequest(OnlineService.getAuActionUrl(item.auId), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String msg) {
                ToastUtils.show(mContext, msg);
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                PkDetailInfo info = JSON.parseObject(data, PkDetailInfo.class);
                double diff;
                // The reference is confirmPriceMax when it exceeds startPrice, and startPrice
                // otherwise. Example: max 120, start 100 and bid 150 give diff 30; with lowQuota
                // 20 and highQuota 50, the confirmation dialog is shown.
                if (item.confirmPriceMax > item.startPrice) {
                    diff = (number - item.confirmPriceMax);
                } else {
                    diff = (number - item.startPrice);
                }
                // Below lowQuota the bid is posted at once, with no dialog.
                if (diff < info.lowQuota) {
                    doPostPrice(attending, item);
                } else if (diff >= info.lowQuota && diff < info.highQuota) {
                    CommTipDialog dialog = new CommTipDialog(mContext);
                    dialog.show();
                    dialog.setContent("您本次出价较高，请确认竞拍出价");
                    dialog.setTvOk("确认出价");
                    // Only the tv_ok button posts the bid; other clicks routed here do nothing.
                    dialog.setOnClickListener(v1 -> {
                        switch (v1.getId()) {
                            case R.id.tv_ok:
                                doPostPrice(attending, item);
                                break;
                        }
                    });
                } else if (diff >= info.highQuota) {
                    CommTipDialog dialog = new CommTipDialog(mContext);
                    dialog.show();
                    dialog.setContent("您本次出价过高，请重新输入价格");
                    dialog.setTvOk("重新出价");
                }
            }
        });
    }

    private void setCountDownBack(AttendingView attending, PkParticipating item) {
        // Only flag 1 sets the right-hand text; other values leave the timer as it was.
        if (item.lastTimeFlag == 1) {
            attending.mTimer.setRightText("最后1次延时", R.color.color_E11B1B);
        }
    }

    /**
     * Empty or malformed text yields 0, which the callers above treat as no value.
     */
    private static double parseOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Holds one row's views. initView fills every field; refreshNewData fills only the fields that
     * its helpers and the post path read, and leaves the rest null.
     */
    public static class AttendingView {
        public TextView mTag, mPkCode, mPkDetail, mTitle, mPkAddPriceSpeed, mPkWeightTotal, mProductMaxPrice, mProductMinPrice, mPkAddWeightSpeed, mPostPrice;
        public ImageView mHeaderImg, mPkMinPriceSpeed, mPkPlusPriceSpeed, mPkMinWeight, mPkPlusWeight;
        public EditText mPrice, mPkWeight;
        public RecyclerView mRecyclerView;
        public SimpleCountDownView mTimer;
    }

    /**
     * Re-applies status, summary, timer, bid list and post button to an already inflated row view
     * without going through convert. The price and weight fields keep their current text and
     * stepper listeners.
     */
    public void refreshNewData(View view, PkParticipating item) {
        AttendingView attending = new AttendingView();
        attending.mTag = (TextView) view.findViewById(R.id.tag);
        attending.mPkWeightTotal = (TextView) view.findViewById(R.id.pk_weight_total);
        attending.mProductMaxPrice = (TextView) view.findViewById(R.id.product_max_price);
        attending.mProductMinPrice = (TextView) view.findViewById(R.id.product_min_price);
        attending.mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        attending.mPrice = (EditText) view.findViewById(R.id.pk_price);
        attending.mPkWeight = (EditText) view.findViewById(R.id.pk_weight);
        attending.mTimer = (SimpleCountDownView) view.findViewById(R.id.timer);
        attending.mPostPrice = (TextView) view.findViewById(R.id.post_price);

        updateStatus(attending, item.status);
        setPriceWeightData(attending, item);
        setCountDownBack(attending, item);
        setMyPkList(attending, item);
        setTimerData(attending, item);
        setPostClickListener(attending, item);
    }

    /**
     * Looks up each view through the holder's getView; each id must exist in item_pk_attending.
     */
    private AttendingView initView(BaseViewHolder helper) {
        AttendingView attending = new AttendingView();
        attending.mTag = (TextView) helper.getView(R.id.tag);
        attending.mPkCode = (TextView) helper.getView(R.id.pk_code);
        attending.mPkDetail = (TextView) helper.getView(R.id.pk_detail);
        attending.mTitle = (TextView) helper.getView(R.id.title);
        attending.mHeaderImg = (ImageView) helper.getView(R.id.header_img);
        attending.mPkWeightTotal = (TextView) helper.getView(R.id.pk_weight_total);
        attending.mProductMaxPrice = (TextView) helper.getView(R.id.product_max_price);
        attending.mProductMinPrice = (TextView) helper.getView(R.id.product_min_price);
        attending.mRecyclerView = (RecyclerView) helper.getView(R.id.list);
        attending.mPkAddPriceSpeed = (TextView) helper.getView(R.id.pk_add_price_speed);
        attending.mPkMinPriceSpeed = (ImageView) helper.getView(R.id.pk_min_price_speed);
        attending.mPrice = (EditText) helper.getView(R.id.pk_price);
        attending.mPkPlusPriceSpeed = (ImageView) helper.getView(R.id.pk_plus_price_speed);
        attending.mPkAddWeightSpeed = (TextView) helper.getView(R.id.pk_add_weight_speed);
        attending.mPkMinWeight = (ImageView) helper.getView(R.id.pk_min_weight);
        attending.mPkWeight = (EditText) helper.getView(R.id.pk_weight);
        attending.mPkPlusWeight = (ImageView) helper.getView(R.id.pk_plus_weight);
        attending.mPostPrice = (TextView) helper.getView(R.id.post_price);
        attending.mTimer = (SimpleCountDownView) helper.getView(R.id.timer);
        return attending;
    }
}
