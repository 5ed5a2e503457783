package com.garvitor.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.company.WorkSteps;
import com.garvitor.host.AppDriver;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;

import static org.junit.Assert.assertNotNull;

/**
 * Steps the funds, invoice, refund and work-tool tests share: the start logged in as 13800000000
 * (company 3001) on the Work tab, tabs of a pager screen, texts of the top screen and rows of the
 * stand-in's store.
 */
final class MiscSteps {

    private MiscSteps() {
    }

    /** Starts the app, logs in as 13800000000 (company 3001) and opens the Work tab. */
    static AppDriver startOnWorkTab() throws IOException {
        AppDriver app = WorkSteps.startLoggedIn();
        app.tap("main_tab_work");
        return app;
    }

    /** Taps the tab with that title and lets the pager's page slide in (the slide needs drawing). */
    static void tab(AppDriver app, String title) {
        View root = app.topFragment().getView();
        TabLayout.Tab tab = findTab(root, title);
        assertNotNull("no tab " + title, tab);
        tab.view.performClick();
        app.waitMs(700);
        finishSlides(root);
        app.settle();
    }

    private static TabLayout.Tab findTab(View view, String title) {
        if (view instanceof TabLayout && view.isShown()) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                    return tabs.getTabAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TabLayout.Tab found = findTab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the two frames a drawn pager needs once its slide time is over: the last step, then the page change. */
    private static void finishSlides(View view) {
        if (view instanceof ViewPager) {
            view.computeScroll();
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishSlides(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the view showing exactly that text inside the container with that id name (filter chips). */
    static void tapIn(AppDriver app, String containerId, String text) {
        View view = withText(WorkSteps.view(app, containerId), text);
        assertNotNull("no " + text + " in " + containerId, view);
        view.performClick();
        app.settle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Text of the view with that id name in the top screen or the showing dialog. */
    static String text(AppDriver app, String idName) {
        return ((TextView) WorkSteps.view(app, idName)).getText().toString();
    }

    /** The stand-in's finance account of company 3001 at the selling company. */
    static JSONObject finance(AppDriver app, long sellerId) {
        for (JSONObject row : app.server().getStore().findAll("finances", "memberId", 3001)) {
            if (row.getLongValue("sellerId") == sellerId) {
                return row;
            }
        }
        return null;
    }
}
