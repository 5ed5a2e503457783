/*
 * Walks the news screens of a fresh app: the Home tab's news rows, the company news list and the
 * news centre with its category chips. The titles() and article() helpers read the adapter data of
 * the pager's current page and the HTML handed to the article WebView, so the checks follow the
 * data rather than the drawn pixels. Records in the server's store are edited before navigating,
 * to set up a row without a picture and a second page of results.
 */
package com.garvitor.home;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.bean.NewsBean;
import com.garvitor.host.AppDriver;
import com.garvitor.widgets.recyclerviewadapter.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read news: company news, the news centre with its category chips, and an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String article() {
        WebView web = app.topFragment().getView().findViewById(R.id.web);
        // Unlike a null-checked read, this expects an article to have been loaded already; with
        // none, reading data throws.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Titles of the news list on the shown page of the pager. */
    @SuppressWarnings("unchecked")
    private List<String> titles() {
        ViewPager pager = app.topFragment().getView().findViewById(R.id.view_pager);
        // Takes the child at the current item's index, so it relies on the pager's child order
        // matching page positions.
        RecyclerView list = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.news_list);
        List<String> out = new ArrayList<>();
        // Reads the adapter's list rather than the laid-out rows, so items scrolled off screen are
        // counted too.
        for (NewsBean bean : ((BaseQuickAdapter<NewsBean, ?>) list.getAdapter()).getData()) {
            out.add(bean.title);
        }
        return out;
    }

    @Test
    public void readNews() {
        // One quotation has no picture: its row hides the picture area even in a reused row.
        app.server().getStore().find("news", "iid", 1003).put("picFileUrl", "");
        // A news row of the Home tab opens its article.
        app.tap("钱塘新材料获评绿色工厂");
        assertTrue(app.screenName(), app.screenName().startsWith("NewsDetailFragment"));
        assertEquals("钱塘新材料获评绿色工厂", app.text("news_title"));
        assertEquals("# 企业新闻", app.text("type"));
        assertTrue(article().contains("入选省级绿色工厂名单"));
        app.back();

        app.tap("news_more");
        assertTrue(app.screenName(), app.screenName().startsWith("NewsMessageFragment > EnterpriseNewsListFragment"));
        // Only the company news items appear under this first tab.
        assertEquals(Arrays.asList("钱塘新材料获评绿色工厂", "西湖化工贸易新仓库投入使用"), titles());

        // 资讯天地: every published item of the news centre, newest first; a chip narrows it.
        app.tap("资讯天地");
        String screen = app.screen();
        assertTrue(screen, screen.contains("全部") && screen.contains("报价") && screen.contains("法规"));
        assertEquals(Arrays.asList("本周聚丙烯市场报价", "关于更新用户协议的公告", "危险化学品安全管理条例要点",
                "平台上线竞价专场功能", "本周MDI市场报价", "聚氨酯行业年度峰会在杭州召开", "关于五一假期期间交易安排的公告"),
                titles());

        app.tap("报价");
        assertEquals(Arrays.asList("本周聚丙烯市场报价", "本周MDI市场报价"), titles());
        // app.row finds the row that shows this title, so the visibility is checked on the row
        // bound to that item.
        assertEquals(View.GONE, app.row("本周MDI市场报价").findViewById(R.id.img_view).getVisibility());
        app.tap("本周MDI市场报价");
        assertTrue(app.screenName(), app.screenName().startsWith("NewsDetailFragment"));
        assertEquals("# 报价", app.text("type"));
        assertTrue(article().contains("纯MDI：18300-18500元/吨"));
    }

    @Test
    public void newsCentreLoadsTheNextPageAtTheEnd() {
        // Six more items are published: 13 in the news centre, 10 a page.
        for (int i = 1; i <= 6; i++) {
            JSONObject news = new JSONObject();
            news.putAll(app.server().getStore().find("news", "iid", 1003));
            news.put("iid", 1100 + i);
            news.put("title", "第" + i + "周报价");
            // i stays below 10, so appending it after a zero still gives a two-digit day; a later
            // day means a newer item, so 第6周报价 sorts first.
            news.put("releaseDateStart", "2024-06-0" + i + " 08:30:00");
            app.server().getStore().table("news").add(news);
        }
        app.tap("news_more");
        app.tap("资讯天地");
        ViewPager pager = app.topFragment().getView().findViewById(R.id.view_pager);
        // Seven items plus six new ones make 13; the first request returns 10.
        assertEquals(10, titles().size());
        assertEquals("第6周报价", titles().get(0));

        RecyclerView list = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.news_list);
        // Reaching position 9, the last loaded row, triggers the next page; settle lets the
        // request and the re-bind finish.
        list.scrollToPosition(9);
        app.settle();
        // The last item is the oldest of the original seven, so the second page carried the
        // remaining three.
        assertEquals(13, titles().size());
        assertEquals("关于五一假期期间交易安排的公告", titles().get(12));
        // Scrolling to the real end must not load again: the count stays at 13, with no
        // duplicates.
        list.scrollToPosition(12);
        app.settle();
        assertEquals(13, titles().size());
    }
}
