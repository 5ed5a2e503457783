/*
 * Hosts a three-tab pager of fund views together with a selector for a sales company whose figures
 * fill those tabs. initContent builds the tab fragments, reusing any the child FragmentManager
 * already holds, and initTab links the TabLayout to the pager; the start tab comes from the
 * request's "index" extra. Picking a company in SelectSellCompFragment comes back as a
 * SELECT_SELLCOMP_BACK event, which stores the choice, updates its label and posts its itemCode to
 * the finance endpoint. A successful reply is split across the three tabs, while a failed call or
 * a reply with success false clears the selection and shows a toast. The status bar font is set
 * dark when the view is created and reset when it is destroyed.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.FinanceCompensationBean;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.bean.SellCompBean;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyFundFragment extends BaseFragment {

    /**
     * Tab titles; their order matches cases 0, 1 and 2 in initContent, so index i names fragment
     * i+1.
     */
    private static final String[] TAB_NAME = {"资金概况", "保证金", "补偿池"};
    private static final String EXTRA_CONTENT = "content";

    private ImageView mBackView;
    private TextView mTitleView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<Fragment> tabFragments;
    private List<String> tabIndicators;
    private ContentPagerAdapter contentAdapter;
    /**
     * Kept as fields so network results and the public forwarding methods can reach each tab
     * directly.
     */
    private MoneySituationFragment fragment1;
    private KeepMoneyFragment fragment2;
    private PayMoneyFragment fragment3;

    private View sellcomp_layout;
    private TextView sellcomp_name;
    private View sellcomp_clear;
    /**
     * Currently selected sales company; null means none and hides the clear button.
     */
    private SellCompBean sellCompany;

    public static MyFundFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        MyFundFragment mFragment = new MyFundFragment();
        mFragment.setArguments(args);
        return mFragment;
    }
    /**
     * Start tab position, read from the request's "index" extra (default 0) and applied after the
     * adapter is set.
     */
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_fund, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super so the dark status bar font is in place early; onDestroyView turns it
        // back off.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        index = getRequest().getIntExtra("index",0);
        super.onViewCreated(view, savedInstanceState);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setImageResource(R.mipmap.ic_back_white);
        mBackView.setOnClickListener((view1) -> {
            finish();
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("我的资金");
        mTitleView.setTextColor(getResources().getColor(R.color.white));

        sellcomp_layout = view.findViewById(R.id.select_sell_comp);
        sellcomp_name = view.findViewById(R.id.sellcomp_name);
        sellcomp_clear = view.findViewById(R.id.sellcomp_clear);

        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener((view1) -> {
            finish();
        });
        // initContent must run before initTab, because setupWithViewPager takes its tab titles
        // from the adapter that initContent installs.
        initContent();
        initTab();
        mViewPager.setCurrentItem(index);


        sellcomp_layout.setOnClickListener((view1) -> {
            Request request = new Request(SelectSellCompFragment.class);
            request.putExtra("whiteBar",true);
            startFragment(request);
        });
        sellcomp_clear.setOnClickListener((view1) -> {
            // Clearing only resets the label and button; the tabs keep their last figures because
            // no request is sent.
            sellCompany = null;
            setSellCompView();
        });
        setSellCompView();
    }

    private void setSellCompView() {
        if(sellCompany == null){
            sellcomp_name.setText("");
            sellcomp_clear.setVisibility(View.GONE);
        }else{
            // The label shows the bean's extend field, while requests use its itemCode.
            sellcomp_name.setText(sellCompany.extend);
            sellcomp_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessageEvent(WHEventWithData event) {
        // Other statuses are ignored.
        if(event.getStatus() == WHEventWithData.SELECT_SELLCOMP_BACK){
            sellCompany = (SellCompBean)event.getData();
            setSellCompView();
            refreshCompFinaceInfo();
        }
    }

    void refreshCompFinaceInfo() {
        String getCompFinanceInfo = OnlineService.getCompFinanceInfo();
        JSONObject object = new JSONObject();
        // Needs sellCompany set; this is only called right after the event stores a selection.
        object.put("salesOrg",sellCompany.itemCode);
        OkHttpUtils.postOkhttpRequest(getCompFinanceInfo, object.toString(), new WhCallback() {
            @Override
            public void onWhFailure(Call call, String e) {
                // A transport failure drops the selection so the label no longer names a company
                // whose figures did not load.
                sellCompany = null;
                setSellCompView();
                ToastUtils.show(getContext(), e);
                
            }

            @Override
            public void onWhSuccess(Call call, String response) {
                JSONObject object = JSON.parseObject(response);
                if(object != null){
                    boolean success = object.getBoolean("success");
                    if(success){
                        JSONObject infoObj = object.getJSONObject("returnData");
                        if(infoObj != null){
                            BigDecimal amount = infoObj.getBigDecimal("amout");//总额
                            BigDecimal availableAmount = infoObj.getBigDecimal("availableAmount");//可用额度
                            BigDecimal creditAmount = infoObj.getBigDecimal("creditAmount");//信用额度
                            BigDecimal expectedAmount = infoObj.getBigDecimal("expectedAmount");//预计超龄
                            // The four totals go to the first tab in the order total, available,
                            // credit, expected.
                            fragment1.updateFinanceInfo(amount,availableAmount,creditAmount,expectedAmount);

                            BigDecimal amount1 = infoObj.getBigDecimal("amout1");
                            BigDecimal amount2 = infoObj.getBigDecimal("amout2");
                            // Amounts under "amout1" and "amout2" go to the second tab.
                            fragment2.updateInfo(amount1,amount2);

                            List<FinanceCompensationBean> list = new ArrayList<>();

                            JSONArray listArr = infoObj.getJSONArray("list");
                            if(listArr != null && listArr.size() >0){
                                // Each entry's frozen amounts are the sum of its cis and sap
                                // fields, e.g. cisfrozenAmount 100 plus sapfrozenAmount 50 gives
                                // frozenAmount 150; the negative pair is summed the same way.
                                for(int i =0;i<listArr.size();i++){
                                    JSONObject obj = listArr.getJSONObject(i);
                                    FinanceCompensationBean bean = new FinanceCompensationBean();
                                    bean.maralGroup = obj.getString("maralGroup");
                                    bean.maralGroupt = obj.getString("maralGroupt");
                                    bean.availableAmount = obj.getBigDecimal("availableAmount");
                                    bean.frozenAmount = obj.getBigDecimal("cisfrozenAmount").add(obj.getBigDecimal("sapfrozenAmount"));
                                    bean.negativeFrozenAmount = obj.getBigDecimal("cisfrozenAmount2").add(obj.getBigDecimal("sapfrozenAmount2"));
                                    list.add(bean);
                                }
                            }

                            // Sent even when "list" is missing or empty, so the third tab then
                            // gets an empty list.
                            fragment3.upateFinanceCompensationList(list);
                        }
                    }else{
                        // A reply with success false is treated like a failure, except that the
                        // server's message is shown.
                        sellCompany = null;
                        setSellCompView();
                        String message = object.getString("message");
                        ToastUtils.show(getContext(),message);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void initTab() {
        // With three pages, a limit of 3 keeps every page within reach, so all tab fragments stay
        // created while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        for (int i = 0; i < 3; ++i) {
            tabIndicators.add(TAB_NAME[i]);
        }

        tabFragments = new ArrayList<>();
        for (int i = 0; i < tabIndicators.size(); ++i) {
            Fragment fragment = null;
            switch (i){
                case 0:
                    // After recreation the child manager already holds the restored tabs, and
                    // FragmentPagerAdapter shows those instead of calling getItem. Reusing them
                    // keeps fragment1 to fragment3 pointing at the tabs on screen.
                    fragment1 = findTabFragment(MoneySituationFragment.class);
                    if (fragment1 == null) {
                        fragment1 = MoneySituationFragment.newInstance(tabIndicators.get(i));
                    }
                    fragment = fragment1;
                    tabFragments.add(fragment);
                    break;
                case 1:
                    fragment2 = findTabFragment(KeepMoneyFragment.class);
                    if (fragment2 == null) {
                        fragment2 = KeepMoneyFragment.newInstance(tabIndicators.get(i));
                    }
                    fragment = fragment2;
                    tabFragments.add(fragment);
                    break;
                case 2:
                    fragment3 = findTabFragment(PayMoneyFragment.class);
                    if (fragment3 == null) {
                        fragment3 = PayMoneyFragment.newInstance(tabIndicators.get(i));
                    }
                    fragment = fragment3;
                    tabFragments.add(fragment);
                    break;
            }
        }
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    /**
     * Returns the first child fragment that is an instance of cls, or null when none is found.
     */
    private <T extends Fragment> T findTabFragment(Class<T> cls) {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Forwards a refresh to all three tabs; valid only after initContent has filled the fields.
     */
    public void dataRefresh() {
        fragment1.dataRefresh();
        fragment2.dataRefresh();
        fragment3.dataRefresh();
    }

    /**
     * Serves pages and titles from the lists built in initContent, so getCount and the titles
     * follow tabIndicators.
     */
    private class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }

    }

    /**
     * Forwards the amount to the second tab (KeepMoneyFragment) only.
     */
    public void setAvailableAmount(BigDecimal availableAmount) {
        fragment2.setAvailableAmount(availableAmount);
    }
}
