/*
 * Builds a four-tab bidding screen: a TabLayout tied to a ViewPager whose pages are
 * TabPkListFragment instances. It also wires header buttons. Search opens the product search with
 * index 1, and the service icon starts an activity. The messages and attending buttons open their
 * pages when logged in and the login page otherwise. setMessageCount drives the unread badge. The
 * attending button is shown or hidden by user role, checked on setup and again whenever a
 * USER_ROLE_REFRESH event arrives.
 */
package com.garvitor.fragment.pk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fragmentmaster.app.Request;
import com.google.android.material.tabs.TabLayout;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.MessagesFragment;
import com.garvitor.fragment.ProductSearchFragment;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.FeaturesUtils;

import java.util.ArrayList;
import java.util.List;

public class TabPkFragment extends BaseFragment {

    private static final String EXTRA_CONTENT               = "content";
    /**
     * Tab titles in display order; initContent builds one page per title, so these positions match
     * the pager's pages.
     */
    private static final String[] TAB_NAME                  = {"全部竞拍", "即将开始", "竞价中", "历史参与"};

    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    // 商品搜索
    private View mSearcherView;

    // 我的竞标
    private LinearLayout mAttending;
    private LinearLayout mSearchLayout;
    private ImageView mMessageLayout, mServiceLayout;
    private TextView msg_num;

    /**
     * Stores the given string under EXTRA_CONTENT in a fresh argument bundle before returning the
     * new fragment.
     */
    public static TabPkFragment newInstance(String content) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_CONTENT, content);
        TabPkFragment tabContentFragment = new TabPkFragment();
        tabContentFragment.setArguments(arguments);
        return tabContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab_pk, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mServiceLayout = (ImageView) view.findViewById(R.id.service_center);
        mMessageLayout = (ImageView) view.findViewById(R.id.message_center);
        msg_num = (TextView) view.findViewById(R.id.msg_num);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mSearcherView = view.findViewById(R.id.search_layout);
        mAttending = (LinearLayout) view.findViewById(R.id.attending);
        // Logged-in users go to the attending page; anyone else is sent to login first.
        mAttending.setOnClickListener((v) -> {
            if (App.isLogin()){
                startFragment(PkAttendingFragment.class);
            }else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        mSearcherView.setOnClickListener((v) -> {
            Request request = new Request(ProductSearchFragment.class);
            request.putExtra("index", 1);
            startFragment(request);
        });

        mServiceLayout.setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), ServiceCenterActivity.class));
        });

        mMessageLayout.setOnClickListener((v) -> {
            if (App.isLogin()){
                startFragment(MessagesFragment.class);
            }else {
                FeaturesUtils.startLoginFragment(this);
            }
        });

        // The order matters: initContent sets the adapter before initTab calls setupWithViewPager,
        // which builds the tabs from the adapter's page titles. setRoleView runs last, once
        // mAttending has been found.
        initContent();
        initTab();
        setRoleView();
    }

    private void initTab(){
        // A limit of 4 with only four tabs means no page is ever more than 3 away, so every tab's
        // fragment stays created while switching.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setRoleView(){
        int role = App.getUserRole();
        // Only roles 0 and 1 see the attending button; any other value hides it without keeping
        // its space.
        if (role != 0 && role != 1){
            mAttending.setVisibility(View.GONE);
        }else {
            mAttending.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageCount(int count){
        // Negative counts are clamped to 0, which hides the badge. For example, 7 shows "7", and
        // 150 shows "99+".
        count = count <= 0 ? 0 : count;
        final String countStr = count > 99 ? "99+" : count + "";
        if (count == 0) {
            msg_num.setVisibility(View.GONE);
        } else {
            msg_num.setVisibility(View.VISIBLE);
            msg_num.setText(countStr);
        }
    }

    private void initContent(){
        tabIndicators = new ArrayList<>();
        for (int i=0;i<TAB_NAME.length;i++){
            tabIndicators.add(TAB_NAME[i]);
        }
        tabFragments = new ArrayList<>();
        for (int i=0;i<tabIndicators.size();i++){
            // Tabs 0 to 2 pass their own position to TabPkListFragment.newInstance, while tab 3
            // passes 9. Any position not listed would add no page and leave tabFragments shorter
            // than tabIndicators.
            if (i == 0 || i == 1 || i == 2){
                tabFragments.add(TabPkListFragment.newInstance(i));
            }else if (i == 3){
                tabFragments.add(TabPkListFragment.newInstance(9));
            }
        }
        // The pager is built on this fragment's child fragment manager.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }

    @Override
    public void onMessageEvent(WHEvent event) {
        // Role changes can happen while this screen exists, so the attending button's visibility
        // is recomputed on this event; other events are ignored here.
        if (event.getStatus() == WHEvent.USER_ROLE_REFRESH){
            setRoleView();
        }
    }

    /**
     * Serves pages from tabFragments but takes the count and titles from tabIndicators. Both lists
     * hold four entries, so every position from 0 to 3 has a page and a title.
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
}
