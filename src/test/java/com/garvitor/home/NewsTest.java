package com.garvitor.home;

import android.webkit.WebView;

import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2 read news: company news, the news centre with its category chips, and an article. */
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
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readNews() {
        // A news row of the Home tab opens its article.
        app.tap("钱塘新材料获评绿色工厂");
        assertTrue(app.screenName(), app.screenName().startsWith("NewsDetailFragment"));
        assertEquals("钱塘新材料获评绿色工厂", AccountSteps.text(app, "news_title"));
        assertEquals("# 企业新闻", AccountSteps.text(app, "type"));
        assertTrue(article().contains("入选省级绿色工厂名单"));
        app.back();

        app.tap("news_more");
        String screen = app.screen();
        assertTrue(screen, app.screenName().startsWith("NewsMessageFragment"));
        assertTrue(screen, screen.contains("西湖化工贸易新仓库投入使用") && !screen.contains("本周MDI市场报价"));

        app.tap("资讯天地");
        screen = app.screen();
        assertTrue(screen, screen.contains("全部") && screen.contains("报价") && screen.contains("法规"));
        assertTrue(screen, screen.contains("本周MDI市场报价") && screen.contains("聚氨酯行业年度峰会在杭州召开"));
        assertFalse(screen, screen.contains("草稿：未发布的新闻"));

        app.tap("报价");
        screen = app.screen();
        assertTrue(screen, screen.contains("本周MDI市场报价") && screen.contains("本周聚丙烯市场报价"));
        assertFalse(screen, screen.contains("聚氨酯行业年度峰会在杭州召开"));

        app.tap("本周MDI市场报价");
        assertTrue(app.screenName(), app.screenName().startsWith("NewsDetailFragment"));
        assertEquals("# 报价", AccountSteps.text(app, "type"));
        assertTrue(article().contains("纯MDI：18300-18500元/吨"));
    }
}
