/*
 * Exercises the message centre for one logged-in account: the unread badge, the unread dots on
 * list rows, marking one or all messages read, and accepting or refusing a company invitation.
 * Assertions read both the screen and the server store, so each tap is checked against the stored
 * rows (readStatus, memberships) as well as the views. unreadDots counts dots only on the rows the
 * RecyclerView has laid out at that moment.
 */
package com.garvitor.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My messages: list, mark one read, mark all read; accept or refuse a company invitation. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private AppDriver app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        store = app.server().getStore();
        // Every test starts logged in, and the badge, the messages and the invitation all belong
        // to this account, which the store queries below address as account 1001.
        app.login("13800000000", "a123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Number of rows of the message list whose unread dot shows. */
    private int unreadDots() {
        RecyclerView list = app.topFragment().getView().findViewById(R.id.message_list);
        int n = 0;
        // Only the RecyclerView's child views are visited, which are the rows laid out now, not
        // every adapter item; a row without a read_status view is not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.read_status);
            if (dot != null && dot.getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void readMessages() {
        // The badge starts at 2, matching the two unread dots checked below.
        assertEquals("2", app.text("msg_num"));
        app.tap("message_center");
        String screen = app.screen();
        assertTrue(screen, screen.contains("您的企业资料已审核通过。") && screen.contains("您的订单已生效，请及时安排提货。")
                && screen.contains("宁波北仑能源有限公司邀请您加入该公司"));
        assertFalse(screen, screen.contains("欢迎使用本平台。"));
        assertEquals(2, unreadDots());

        // Tapping this row sets readStatus to 1 on the stored message with containerId 9501 and
        // hides its dot, leaving 1 unread.
        app.tap("您的企业资料已审核通过。");
        assertEquals(1, store.find("messages", "containerId", 9501).getIntValue("readStatus"));
        assertEquals(1, unreadDots());

        // The more action marks every message of account 1001 read; each stored row is checked,
        // not only those on screen.
        app.tap("more");
        for (JSONObject m : store.findAll("messages", "accountId", 1001)) {
            assertEquals(1, m.getIntValue("readStatus"));
        }
        assertEquals(0, unreadDots());
        app.back();
        // Back on the previous screen, once nothing is unread, the badge is hidden rather than
        // showing 0.
        assertEquals(View.GONE, app.topFragment().getView().findViewById(R.id.msg_num).getVisibility());
    }

    @Test
    public void acceptInvitation() {
        app.tap("message_center");
        // tv_ok accepts the invitation shown in the list.
        app.tap("tv_ok");
        assertEquals("您已加入该公司", app.latestToast());
        // Accepting creates an active membership of account 1001 in company 3003, with role ids 2
        // and 3 as fastjson serializes them.
        JSONObject emp = store.activeMembership(1001, 3003);
        assertNotNull(emp);
        assertEquals("[2,3]", emp.getJSONArray("roleIds").toJSONString());
        assertTrue(app.screen().contains("（已同意）"));

        // The new company is offered for switching once the user is refreshed.
        app.back();
        // The company switcher now lists the new company and App's user info holds three
        // companies, so accepting also refreshes the user the app keeps.
        app.tap("company_name");
        assertTrue(app.screen().contains("宁波北仑能源有限公司"));
        assertEquals(3, App.getUserInfo().companyList.size());
    }

    @Test
    public void refuseInvitation() {
        app.tap("message_center");
        // Refusing creates no active membership, marks the row as refused and removes the text
        // reject from the screen text.
        app.tap("reject");
        assertEquals("您已拒绝邀请", app.latestToast());
        assertNull(store.activeMembership(1001, 3003));
        assertTrue(app.screen().contains("（已拒绝）"));
        assertFalse(app.screen().contains("reject"));
    }
}
