package com.garvitor.home;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab: the stand-in's blocks, news and notices, pull to refresh, and where each tap goes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View view(int id) {
        return app.topFragment().getView().findViewById(id);
    }

    /** Shows page `index` of a banner and taps it, as a user swipes and taps. */
    private void tapBanner(int bannerId, int index) {
        // The banner widget keeps its ViewPager as first child, so this cast breaks if the layout
        // wraps it differently.
        ViewPager pager = (ViewPager) ((ViewGroup) view(bannerId)).getChildAt(0);
        // No smooth scroll, so one settle() lands exactly on the page.
        pager.setCurrentItem(index, false);
        app.settle();
        // ViewPager also keeps neighbouring pages as children, so only the one at the current
        // scroll offset is clicked. Clicking every child would open several screens.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Page i sits at left i×width, and setCurrentItem(i) scrolls to the same offset, so
            // their difference is 0 only for the page on screen.
            if (page.getLeft() - pager.getScrollX() == 0) {
                page.performClick();
            }
        }
        app.settle();
    }

    /** The notice switcher was given this title (which of its two views shows it is left to the switcher). */
    private boolean noticeShows(String title) {
        TextSwitcher switcher = (TextSwitcher) view(R.id.text_switcher);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            // contentEquals, because getText() may return a Spanned that String.equals would never
            // match.
            if (title.contentEquals(((TextView) switcher.getChildAt(i)).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheStandInContent() {
        String screen = app.screen();
        // The adapter count must equal the number of banner rows; a looping adapter with an
        // inflated count fails here.
        assertEquals(3, ((ViewPager) ((ViewGroup) view(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) ((ViewGroup) view(R.id.ads_banner)).getChildAt(0)).getAdapter().getCount());
        assertTrue(screen, screen.contains("纯MDI 250kg桶装") && screen.contains("TDI 80/20"));
        assertEquals(2, ((ViewPager) view(R.id.hot_product_pager)).getAdapter().getCount());
        assertTrue(screen, screen.contains("MDI") && screen.contains("聚烯烃") && screen.contains("丙烷"));
        // Three newest news rows, and the newest as the first notice.
        assertTrue(screen, screen.contains("本周聚丙烯市场报价") && screen.contains("钱塘新材料获评绿色工厂")
                && screen.contains("关于更新用户协议的公告"));
        // Only the three newest news rows show, so the fourth-newest must be absent.
        assertTrue(screen, !screen.contains("危险化学品安全管理条例要点"));
        assertEquals("报价", app.text("notice_title"));
        assertTrue(noticeShows("本周聚丙烯市场报价"));
        // The switcher flips on a timer run by the main looper. Three seconds of paused-looper
        // time moves it one notice on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.settle();
        assertEquals("新闻", app.text("notice_title"));
        assertTrue(noticeShows("钱塘新材料获评绿色工厂"));
        // The menu of role 0.
        assertTrue(screen, screen.contains("我的订单") && screen.contains("物流发货") && screen.contains("我的发票")
                && screen.contains("我的公司") && screen.contains("留言板"));

        // A news item published later shows after pull to refresh.
        JSONObject news = new JSONObject();
        // Copying an existing row gives the new item every field the list needs. Only id, title
        // and release time differ. putAll copies top-level fields only.
        news.putAll(app.server().getStore().find("news", "iid", 1001));
        news.put("iid", 1099);
        news.put("title", "竞价专场延长交易时间");
        // Must sort as newest to land among the three rows shown.
        news.put("releaseDateStart", "2024-06-01 09:00:00");
        app.server().getStore().table("news").add(news);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(R.id.refresh);
        // setRefreshing alone never calls the listener, so it is fired by hand through
        // SwipeRefreshLayout's private field "mListener". This ties the test to that field name.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        app.settle();
        assertTrue(app.screen().contains("竞价专场延长交易时间"));
        // The fragment must clear the spinner once the reload ends.
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void eachTapGoesWhereTheCodeSends() {
        // The notice shown opens its article.
        app.tap("text_switcher");
        // No time has passed, so the first notice is still the one shown.
        assertEquals("本周聚丙烯市场报价", app.text("news_title"));
        app.back();

        // Banner types 20 (news), 10 (product), 30 (web page).
        tapBanner(R.id.banner, 0);
        assertTrue(app.screenName(), app.screenName().startsWith("NewsDetailFragment"));
        assertEquals("关于五一假期期间交易安排的公告", app.text("news_title"));
        app.back();
        tapBanner(R.id.banner, 1);
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        app.back();
        tapBanner(R.id.banner, 2);
        assertTrue(app.screenName(), app.screenName().startsWith("WebViewFragment"));
        assertEquals("挂牌交易规则", app.text("title"));
        // A web-page banner loads the help page by code from the server's base URL.
        assertEquals(app.server().getBaseUrl() + "app/HelpPage?code=GPJY",
                shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl());
        app.back();

        // Hot product → product detail; hot category → Trade tab; 更多 → Trade / PK tab.
        app.tap("聚合MDI PM-200");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        app.back();
        app.tap("聚烯烃");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabTradeFragment"));
        // Tabs swap inside MainFragment, so Home is reselected by its tab rather than by back.
        app.tap("main_tab_home");
        app.tap("product_more");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabTradeFragment"));
        app.tap("main_tab_home");
        // With more than three auctions the teaser shows three and a load button for up to six.
        if (view(R.id.pk_load_view).getVisibility() == View.VISIBLE) {
            assertEquals(3, ((RecyclerView) view(R.id.pk_list)).getAdapter().getItemCount());
            app.tap("pk_list_load");
            assertTrue(((RecyclerView) view(R.id.pk_list)).getAdapter().getItemCount() > 3);
        }
        app.tap("pk_list_more");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabPkFragment"));
        app.tap("main_tab_home");

        // Menu items that need a login open the login gate; search opens the search screen.
        app.tap("我的订单");
        // Started logged out, so a menu item needing an account opens the login gate.
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
        app.back();
        app.tap("search_layout");
        assertTrue(app.screenName(), app.screenName().startsWith("ProductSearchFragment"));
    }
}
