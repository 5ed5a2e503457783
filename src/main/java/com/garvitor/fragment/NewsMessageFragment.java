/*
 * Shows a two-tab news pager. initContent turns each TAB_NAME entry into a title and a child
 * fragment, then attaches ContentPagerAdapter to the ViewPager. initTab then binds the TabLayout
 * to that pager, so the tabs take their labels from getPageTitle. The first title goes to
 * EnterpriseNewsListFragment and the second to NewsAllListFragment, and each receives its title as
 * its argument. The back arrow closes the screen through finish, and the header is restyled to a
 * white title and a white back icon.
 */
package com.garvitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garvitor.R;

import java.util.ArrayList;
import java.util.List;

public class NewsMessageFragment extends BaseFragment {

    /**
     * Order matters here: index 0 and 1 choose which list fragment initContent creates, and the
     * array length sets the number of pages.
     */
    private static final String[] TAB_NAME = {"企业新闻", "资讯天地"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mBackView;
    private TextView mTitleView;

    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;

    public static NewsMessageFragment newInstance() {
        NewsMessageFragment tabContentFragment = new NewsMessageFragment();
        return tabContentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_news_message, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mBackView.setImageResource(R.mipmap.ic_back_white);

        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("新闻资讯");
        mTitleView.setTextColor(getContext().getResources().getColor(R.color.white));

        // initContent must run before initTab, because setupWithViewPager creates the tabs from
        // the adapter's count and page titles, and that adapter is set in initContent.
        initContent();
        initTab();
    }

    private void initTab() {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        for (int i = 0; i < TAB_NAME.length; i++) {
            tabIndicators.add(TAB_NAME[i]);
        }

        tabFragments = new ArrayList<>();
        // Only indices 0 and 1 get a fragment, while getCount counts tabIndicators, so every title
        // needs a matching branch here.
        for (int i = 0; i < tabIndicators.size(); i++) {
            if (0 == i) {
                tabFragments.add(EnterpriseNewsListFragment.newInstance(tabIndicators.get(i)));
            } else if (1 == i) {
                tabFragments.add(NewsAllListFragment.newInstance(tabIndicators.get(i)));
            }
        }

        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the host activity.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(contentAdapter);
    }


    /**
     * Serves pages straight from the lists built in initContent. FragmentPagerAdapter keeps pages
     * it has created in the FragmentManager, so getItem is asked for a position only when that
     * page is first needed.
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
