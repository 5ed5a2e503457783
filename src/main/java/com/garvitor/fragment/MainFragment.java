package com.garvitor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.BasePageListBean;
import com.garvitor.bean.MessageListBean;
import com.garvitor.fragment.home.TabHomeFragment;
import com.garvitor.fragment.pk.TabPkFragment;
import com.garvitor.fragment.trade.TabTradeFragment;
import com.garvitor.fragment.work.TabWorkFragment;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEvent;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.FeaturesUtils;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;

import okhttp3.Call;

/**
 * The first page of the stack: the four main tabs (0 首页, 1 交易, 2 竞拍, 3 工作台) as child
 * fragments under a bottom bar, with the unread message count shown on every tab.
 */
public class MainFragment extends BaseFragment {

    /**
     * The order fixes the tab indices used by newTab(), toTabPage() and the badge casts. Each tab
     * gets its own name.
     */
    private static final String[] TAB_NAME = {"首页", "交易", "竞拍", "工作台"};
    /**
     * The tag plus index lets restored child fragments be found again instead of being added a
     * second time.
     */
    private static final String TAG_TAB = "main_tab_";
    private static final String STATE_INDEX = "main_tab_index";
    private static final int COLOR_SELECTED = Color.parseColor("#2973E4");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    /**
     * Both arrays hold one slot per tab and must match TAB_NAME in size and order.
     */
    private final Fragment[] tabs = new Fragment[4];
    private final TextView[] tabViews = new TextView[4];
    private int currentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabViews[0] = view.findViewById(R.id.main_tab_home);
        tabViews[1] = view.findViewById(R.id.main_tab_trade);
        tabViews[2] = view.findViewById(R.id.main_tab_pk);
        tabViews[3] = view.findViewById(R.id.main_tab_work);
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(v -> toTabPage(index));
        }
        if (savedInstanceState != null) {
            // The tab index is restored after recreation; it defaults to home.
            currentIndex = savedInstanceState.getInt(STATE_INDEX, 0);
        }

        // All tabs are added at once and only shown/hidden, so each keeps its state and receives
        // the events meant for it (e.g. PRODUCT_CATEGORY_SELECT for the trade tab).
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // After recreation the child manager already holds the tabs, so only missing ones are
            // created and added.
            tabs[i] = fm.findFragmentByTag(TAG_TAB + i);
            if (tabs[i] == null) {
                tabs[i] = newTab(i);
                ft.add(R.id.main_tab_content, tabs[i], TAG_TAB + i);
            }
        }
        // Transactions run in commit order, so the show/hide from toTabPage() applies after these
        // adds.
        ft.commit();
        toTabPage(currentIndex);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return TabTradeFragment.newInstance(TAB_NAME[1]);
            case 2:
                return TabPkFragment.newInstance(TAB_NAME[2]);
            case 3:
                return TabWorkFragment.newInstance(TAB_NAME[3]);
            // The default covers index 0 and any other value.
            default:
                return TabHomeFragment.newInstance(TAB_NAME[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, currentIndex);
    }

    /**
     * Shows the tab at index (0 home, 1 trade, 2 PK, 3 work).
     */
    public void toTabPage(int index) {
        // Calls before the tabs exist (for example, from events) and out-of-range indices are
        // ignored.
        if (index < 0 || index >= tabs.length || tabs[0] == null) {
            return;
        }
        currentIndex = index;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                ft.show(tabs[i]);
            } else {
                ft.hide(tabs[i]);
            }
            // The bar's text colour changes together with the visible tab.
            tabViews[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on top (e.g. after the message list), so the unread count may have changed.
        getMessageCount();
    }

    /**
     * Counts the unread messages (readStatus 0) of the message list, page by page.
     */
    private void getMessageCount() {
        if (!App.isLogin()) {
            setMessageCount(0);
            return;
        }
        // Counting starts at page 1 with nothing counted.
        countUnread(1, 0);
    }

    /**
     * counted holds the unread messages on the pages before this one. Each response requests the
     * next page. For example, 3 pages with 2, 0 and 1 unread set the badge to 3 after the third
     * response.
     */
    private void countUnread(int page, int counted) {
        OkHttpUtils.getOkhttpRequest(OnlineService.getMessageListUrl(page), new WhCallback() {
            // A failure on any page leaves the badges unchanged; a partial count is never shown.
            @Override
            public void onWhFailure(Call call, String errorMsg) {
            }

            @Override
            public void onWhSuccess(Call call, String data) {
                BasePageListBean<MessageListBean> bean = JSON.parseObject(data, new TypeReference<BasePageListBean<MessageListBean>>() {
                });
                int unread = counted;
                if (bean.results != null) {
                    for (MessageListBean message : bean.results) {
                        if (message.readStatus == 0) {
                            unread++;
                        }
                    }
                }
                // The count stops once currentPage reaches totalPage; totalPage 0 stops after the
                // first page.
                if (bean.currentPage < bean.totalPage) {
                    countUnread(page + 1, unread);
                } else {
                    setMessageCount(unread);
                }
            }
        });
    }

    /**
     * The casts rely on newTab()'s order: 0 home, 1 trade, 2 PK, 3 work.
     */
    private void setMessageCount(int count) {
        // The badges live in the tabs' views, which exist only once the tabs are created.
        if (tabs[0] != null && tabs[0].getView() != null) {
            ((TabHomeFragment) tabs[0]).setMessageCount(count);
        }
        if (tabs[1] != null && tabs[1].getView() != null) {
            ((TabTradeFragment) tabs[1]).setMessageCount(count);
        }
        if (tabs[2] != null && tabs[2].getView() != null) {
            ((TabPkFragment) tabs[2]).setMessageCount(count);
        }
        if (tabs[3] != null && tabs[3].getView() != null) {
            ((TabWorkFragment) tabs[3]).setMessageCount(count);
        }
    }

    /**
     * The pages posting GO_HOME / JUMP_TO_TRADE close the pages above this one themselves
     * (clearBackFragment); here only the tab changes.
     */
    @Override
    public void onMessageEvent(WHEvent event) {
        if (event.getStatus() == WHEvent.GO_HOME) {
            toTabPage(0);
        } else if (event.getStatus() == WHEvent.JUMP_TO_TRADE) {
            toTabPage(1);
        } else if (event.getStatus() == WHEvent.RELOGIN) {
            // A relogin request opens the login page on top of this one.
            FeaturesUtils.startLoginFragment(this);
        } else if (event.getStatus() == WHEvent.USER_LOGIN) {
            getMessageCount();
        } else if (event.getStatus() == WHEvent.USER_LOGOUT) {
            // A logout clears the badges without a request; a login recounts them.
            setMessageCount(0);
        }
    }

    /**
     * A hot category tapped on the home tab is selected by the trade tab; this shows that tab.
     */
    @Override
    public void onMessageEvent(WHEventWithData event) {
        // Other data events are left to the tabs.
        if (event.getStatus() == WHEventWithData.PRODUCT_CATEGORY_SELECT) {
            toTabPage(1);
        }
    }
}
