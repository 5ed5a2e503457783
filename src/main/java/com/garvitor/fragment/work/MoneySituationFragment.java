/*
 * Shows four account figures fetched from the finance info endpoint and passes the available
 * amount up to the parent fund screen. onViewCreated finds the four text views and fetches; a
 * successful reply is parsed into financeInfo and setData writes all four figures. Callers can
 * either push new figures through updateFinanceInfo, which edits the held bean without a request,
 * or call dataRefresh to fetch again.
 */
package com.garvitor.fragment.work;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvitor.R;
import com.garvitor.bean.FinanceInfoBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import java.math.BigDecimal;

import okhttp3.Call;

public class MoneySituationFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private TextView amount, available_amount, credit_amount, expire_amount;
    /**
     * Null until the first fetch succeeds; both routes into setData depend on it being set.
     */
    private FinanceInfoBean financeInfo;

    public static MoneySituationFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        MoneySituationFragment tabContentFragment = new MoneySituationFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.fragment_money_situation, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        amount = (TextView) view.findViewById(R.id.amount);
        available_amount = (TextView) view.findViewById(R.id.available_amount);
        credit_amount = (TextView) view.findViewById(R.id.credit_amount);
        expire_amount = (TextView) view.findViewById(R.id.expire_amount);

        getFinanceInfo();
    }

    private void getFinanceInfo() {
        String url = OnlineService.getFinanceInfoUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {

            // A failed fetch shows nothing and leaves the figures already on screen unchanged.
            @Override
            public void onWhFailure(Call call, String msg) {
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                financeInfo = JSON.parseObject(data, FinanceInfoBean.class);
                setData();
            }
        });
    }

    /**
     * Has no effect until a fetch has filled financeInfo, because the new values are written into
     * that bean rather than into a new one.
     */
    public void updateFinanceInfo(BigDecimal amout,BigDecimal availableAmount,BigDecimal creditAmount,BigDecimal expectedAmount) {
        if (financeInfo != null) {
            this.financeInfo.amout = amout;
            this.financeInfo.availableAmount = availableAmount;
            this.financeInfo.creditAmount = creditAmount;
            this.financeInfo.expectedAmount = expectedAmount;
            setData();
        }
    }

    /**
     * Re-runs the same fetch; its reply replaces financeInfo as a whole, dropping any values set
     * through updateFinanceInfo.
     */
    public void dataRefresh() {
        getFinanceInfo();
    }

    private void setData() {
        // Each figure goes through NumberUtils.numberToString with the same arguments, so all four
        // share one format.
        amount.setText(NumberUtils.numberToString(financeInfo.amout, 2, true));
        available_amount.setText(NumberUtils.numberToString(financeInfo.availableAmount, 2, true));
        credit_amount.setText(NumberUtils.numberToString(financeInfo.creditAmount, 2, true));
        expire_amount.setText(NumberUtils.numberToString(financeInfo.expectedAmount, 2, true));
        // A screen left before the reply has no parent to pass the amount to.
        if (getParentFragment() != null) {
            ((MyFundFragment)getParentFragment()).setAvailableAmount(financeInfo.availableAmount);
        }
    }

}
