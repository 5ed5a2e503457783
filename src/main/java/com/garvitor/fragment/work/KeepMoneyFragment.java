/*
 * Shows a balance header with frozen and margin amounts and a tabbed pager of five
 * KeepMoneyItemFragment record lists. onViewCreated binds the views, builds the pages and adapter,
 * links the tabs to the pager, attaches the transfer buttons and fetches the amounts. The fields
 * freeze and margin are written by updateInfo and by the fetch callback, and both then redraw the
 * header through setData. The transfer-out dialog opens with margin and the transfer-in dialog
 * opens with availableAmount. Confirming either dialog asks the parent, cast to MyFundFragment, to
 * refresh.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.garvitor.R;
import com.garvitor.dialog.TransferSecurityFundDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.utils.NumberUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class KeepMoneyFragment extends BaseFragment {

    /**
     * Tab order matters: the page at position i is created with index i, and the item fragment
     * turns that index into its status filter.
     */
    private static final String[] TAB_NAME = {"全部", "已冻结", "已解冻", "转入", "转出"};
    private static final String EXTRA_CONTENT = "content";
    private ContentPagerAdapter contentAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<Fragment> tabFragments;
    private List<String> tabIndicators;
    /**
     * Set only through setAvailableAmount by another class, and null until then; it is the amount
     * passed to the transfer-in dialog.
     */
    private BigDecimal availableAmount;
    private BigDecimal freeze;
    /**
     * Shown in the available_price label and passed to the transfer-out dialog.
     */
    private BigDecimal margin;
    private TextView freeze_price;
    private TextView amount_out;
    private TextView amount_in;
    private TextView available_price;

    public static KeepMoneyFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        KeepMoneyFragment tabContentFragment = new KeepMoneyFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_keep_money, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        available_price = view.findViewById(R.id.available_price);
        freeze_price = view.findViewById(R.id.freeze_price);
        amount_out = view.findViewById(R.id.amount_out);
        amount_in = view.findViewById(R.id.amount_in);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        // initContent must run before initTab, because setupWithViewPager builds its tabs from the
        // adapter that initContent attaches to the pager.
        initContent();
        initTab();
        setClickListener();
        getFinanceMargin();
    }

    private void initTab() {
        // With five pages and a limit of five, every page is created and kept, not just the
        // neighbours of the visible one.
        mViewPager.setOffscreenPageLimit(5);
        //设置TabLayout的模式
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        //将TabLayout和ViewPager关联起来。
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        // The bound of 5 matches the length of TAB_NAME.
        for (int i = 0; i < 5; i++) {
            tabIndicators.add(TAB_NAME[i]);
        }
        tabFragments = new ArrayList<>();
        for (int i = 0; i < tabIndicators.size(); i++) {
            // The position passed here is the only thing that distinguishes one page from another.
            tabFragments.add(KeepMoneyItemFragment.newInstance(i));
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    private void setClickListener() {
        amount_out.setOnClickListener(v -> {
            // Mode 0 uses margin, which may still be null if no fetch or updateInfo has completed
            // yet.
            TransferSecurityFundDialog dialog = new TransferSecurityFundDialog(getContext(), 0, margin);
            dialog.show();
            dialog.setOnClickListener(v1 -> {
                // Only the tv_ok button triggers a refresh; other clicks reported by the dialog
                // are ignored.
                if(v1.getId() == R.id.tv_ok) {
                    ((MyFundFragment) getParentFragment()).dataRefresh();
                }
            });
        });
        amount_in.setOnClickListener(v -> {
            TransferSecurityFundDialog dialog = new TransferSecurityFundDialog(getContext(), 1, availableAmount);
            dialog.show();
            dialog.setOnClickListener(v1 -> {
                if(v1.getId() == R.id.tv_ok) {
                    ((MyFundFragment) getParentFragment()).dataRefresh();
                }
            });
        });
    }

    /**
     * Lets a caller push new header values directly, without making a request.
     */
    public void updateInfo(BigDecimal margin, BigDecimal freeze) {
        this.margin = margin;
        this.freeze = freeze;
        setData();
    }

    /**
     * Reloads the header amounts and resets every tab's list to page 1. This relies on each page
     * having been created, which the offscreen limit makes sure of.
     */
    public void dataRefresh() {
        getFinanceMargin();
        for (Fragment fragment : tabFragments) {
            ((KeepMoneyItemFragment) fragment).dataRefresh();
        }
    }

    public void setAvailableAmount(final BigDecimal availableAmount) {
        this.availableAmount = availableAmount;
    }

    /**
     * A failed request does nothing, so the labels keep their previous values.
     */
    private void getFinanceMargin() {
        String url = OnlineService.getFinanceMarginUrl();
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhSuccess(Call call, String data) {
                JSONObject object = JSON.parseObject(data);
                freeze = object.getBigDecimal("freeze");
                margin = object.getBigDecimal("margin");
                setData();
            }

            @Override
            public void onWhFailure(Call call, String msg) {

            }
        });
    }

    private void setData() {
        // Both amounts are formatted with two decimal places.
        freeze_price.setText(NumberUtils.numberToString(this.freeze, 2, true));
        available_price.setText(NumberUtils.numberToString(this.margin, 2, true));
    }

    private class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initContent rather than creating new ones.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }
}
