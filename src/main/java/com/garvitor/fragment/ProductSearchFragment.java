/*
 * Search screen with a keyword box, a tappable row of past keywords and two result tabs paged by a
 * ViewPager. The request's "index" extra chooses both the starting tab and the hint text.
 * Submitting with the keyboard's search action, or tapping a history entry, stores the keyword in
 * keywords, records it through SearchHistoryUtils, rebuilds and hides the history panel, and then
 * refreshList pushes the keyword to both result fragments. ContentPagerAdapter writes back the
 * fragment instances the FragmentManager returns, so refreshList reaches the attached pages. Dark
 * status-bar icons are set when the view is built and turned off again in onDestroyView.
 */
package com.garvitor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.fragment.pk.PkSearchListFragment;
import com.garvitor.fragment.trade.TradeSearchListFragment;
import com.garvitor.utils.SearchHistoryUtils;
import com.garvitor.utils.UIUtils;
import com.garvitor.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchFragment extends BaseFragment {

    /**
     * In initContent, position 0 maps to TradeSearchListFragment and position 1 to
     * PkSearchListFragment.
     */
    private static final String[] TAB_NAME = {"产品", "竞价"};
    private View mBackView;
    private EditText search_edit;
    private ImageView search_clear;
    private TabLayout tab_layout;
    private ViewPager view_pager;

    private View search_history_view;
    private ImageView history_clear;
    private FlowLayout search_history_flow;

    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    private ContentPagerAdapter contentAdapter;

    /**
     * Starting tab. A value of 1 also selects the first hint in onViewCreated, and any other value
     * selects the second hint.
     */
    private int index = 0;
    /**
     * Last submitted keyword, trimmed. It starts empty, and refreshList sends it to both tabs even
     * when it is empty.
     */
    private String keywords = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_product_search, null);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initContent, which passes it to setCurrentItem. It defaults to 0 when the
        // extra is missing.
        index = getRequest().getIntExtra("index", 0);

        mBackView = view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());

        search_edit = view.findViewById(R.id.search_edit);
        search_clear = view.findViewById(R.id.search_clear);
        tab_layout = view.findViewById(R.id.tab_layout);
        view_pager = view.findViewById(R.id.view_pager);

        search_history_view = view.findViewById(R.id.search_history_view);
        history_clear = view.findViewById(R.id.history_clear);
        search_history_flow = view.findViewById(R.id.search_history_flow);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        // initContent must come before initTab so that the adapter already exists when the
        // TabLayout binds to the pager.
        initContent();
        initTab();

        setClickListener();
        setHistory();

        if (index == 1) {
            search_edit.setHint("搜索竞价");
        } else {
            search_edit.setHint("搜索产品");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void initTab() {
        tab_layout.setTabMode(TabLayout.MODE_FIXED);
        tab_layout.setupWithViewPager(view_pager);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        for (int i = 0; i < TAB_NAME.length; i++) {
            tabIndicators.add(TAB_NAME[i]);
        }

        tabFragments = new ArrayList<>();
        for (int i = 0; i < tabIndicators.size(); i++) {
            if (0 == i) {
                // Each page receives its own position, here 0 or 1, as its argument.
                tabFragments.add(TradeSearchListFragment.newInstance(i));
            } else if (1 == i) {
                tabFragments.add(PkSearchListFragment.newInstance(i));
            }
        }

        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        view_pager.setAdapter(contentAdapter);
        // ViewPager clamps an out-of-range item to the valid range, so an index of 5 opens page 1
        // and an index of -1 opens page 0.
        view_pager.setCurrentItem(index);
    }


    private void setClickListener() {
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // The clear icon shows only while the box holds text. Tapping it sets the text to
                // "", which runs this watcher again and hides the icon.
                if (TextUtils.isEmpty(str)) {
                    search_clear.setVisibility(View.GONE);
                } else {
                    search_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the IME search action is handled. Returning false leaves default handling in place
        // for every action.
        search_edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywords = search_edit.getText().toString().trim();
                UIUtils.hideInputMethod(getActivity());

                // The panel hides on every search, even an empty one. Only a non-empty keyword is
                // saved and the history redrawn, but refreshList runs in both cases, so an empty
                // search sends "" to both tabs.
                search_history_view.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(keywords)) {
                    SearchHistoryUtils.setKeyWords(keywords);
                    setHistory();
                }
                refreshList();
            }
            return false;
        });

        search_clear.setOnClickListener(view -> search_edit.setText(""));

        history_clear.setOnClickListener(view -> {
            SearchHistoryUtils.clearHistory();
            setHistory();
        });
    }

    private void setHistory() {
        // Removing the old chips first stops repeated calls from stacking duplicates, so the flow
        // always mirrors the list SearchHistoryUtils returns.
        search_history_flow.removeAllViews();

        List<String> histories = SearchHistoryUtils.getSearchHistory();
        for (String value : histories) {
            View view = getHistoryView(value);
            // A tap repeats the search action. It fills the box, assigns keywords inside the save
            // call so both see the trimmed text, hides the keyboard and the panel, redraws the
            // history and refreshes both tabs.
            view.setOnClickListener(view1 -> {
                search_edit.setText(value);
                SearchHistoryUtils.setKeyWords(keywords = search_edit.getText().toString().trim());
                UIUtils.hideInputMethod(getActivity());
                search_history_view.setVisibility(View.GONE);

                setHistory();
                refreshList();
            });
            search_history_flow.addView(view);
        }
    }

    /**
     * Builds one history chip with 16dp horizontal and 6dp vertical padding converted by dip2px,
     * 12sp grey text and a rounded background drawable.
     */
    private View getHistoryView(String value) {
        TextView text = new TextView(getContext());
        text.setPadding(UIUtils.dip2px(16), UIUtils.dip2px(6), UIUtils.dip2px(16), UIUtils.dip2px(6));
        text.setTextColor(Color.parseColor("#666666"));
        text.setBackgroundResource(R.drawable.bg_eaeaea_corner_14);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setText(value);
        return text;
    }

    private void refreshList() {
        // Dispatches by concrete type, and each page's refreshList receives the same keywords
        // value.
        for (Fragment fragment : tabFragments) {
            if (fragment instanceof TradeSearchListFragment) {
                TradeSearchListFragment searchFragment = (TradeSearchListFragment) fragment;
                searchFragment.refreshList(keywords);
            } else if (fragment instanceof PkSearchListFragment) {
                PkSearchListFragment searchFragment = (PkSearchListFragment) fragment;
                searchFragment.refreshList(keywords);
            }
        }
    }

    private class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // After a state restore the FragmentManager can return a re-created fragment instead
            // of the one getItem built. Storing it back keeps tabFragments pointing at the
            // attached instances that refreshList must reach.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabFragments.set(position, fragment);
            return fragment;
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
