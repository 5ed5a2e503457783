/*
 * Drives the message-board dialog from the Home menu and checks both what the user sees and the
 * row the server store records. The feedbacks table is taken in setUp and read after each submit.
 * The logged-out case checks the order of the input checks and that refused input stores nothing.
 * The logged-in case checks that the account fields are filled in without being typed.
 */
package com.garvitor.home;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.dialog.MessageBoardDialog;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Leave a message on the message board, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

    private AppDriver app;
    private List<JSONObject> feedbacks;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        // This is the store's table itself, not a copy taken now; both tests read it after
        // submitting and expect the new row to be in it.
        feedbacks = app.server().getStore().table("feedbacks");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void leaveMessageLoggedOut() {
        app.tap("留言板");
        assertTrue(app.showingDialog() instanceof MessageBoardDialog);
        // With nothing typed, the message is checked first, so the toast asks for content before
        // the phone number is looked at.
        app.tap("tv_ok");
        assertEquals("请输入留言内容", app.latestToast());
        app.type("msg_edit", "请问MDI什么时候到货？");
        // Five digits is not a valid mobile number, so this submit is refused with a format toast,
        // and neither refused submit writes a feedback row.
        app.type("mobile_edit", "12345");
        app.tap("tv_ok");
        assertEquals("手机号码格式不正确", app.latestToast());
        assertTrue(feedbacks.isEmpty());

        // An eleven-digit number passes: the success toast shows, the dialog closes and exactly
        // one row is stored.
        app.type("mobile_edit", "13512345678");
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        assertNull(app.showingDialog());
        assertEquals(1, feedbacks.size());
        JSONObject f = feedbacks.get(0);
        assertEquals("请问MDI什么时候到货？", f.getString("message"));
        assertEquals("13512345678", f.getString("mobilePhone"));
        // Logged out, the stored row carries no customer name and no account id.
        assertNull(f.get("customerName"));
        assertNull(f.get("accountId"));
    }

    @Test
    public void leaveMessageLoggedInIsPrefilled() {
        // Logged in, only the message is typed; company name, nickname, phone and account id in
        // the stored row all come from the logged-in user.
        app.login("13800000000", "a123456");
        app.tap("留言板");
        app.type("msg_edit", "希望增加夜间提货");
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        JSONObject f = feedbacks.get(0);
        assertEquals("希望增加夜间提货", f.getString("message"));
        assertEquals("杭州西湖化工贸易有限公司", f.getString("customerName"));
        assertEquals("张三", f.getString("nikeName"));
        assertEquals("13800000000", f.getString("mobilePhone"));
        assertEquals(1001L, f.getLongValue("accountId"));
    }
}
