/*
 * Drives the staff screens of company 3001 as its admin and checks each result in the server's
 * store. One test approves and rejects join requests, disables and enables an employee, resets a
 * password, renames and grants roles. The others invite by mobile: a number with no account, the
 * admin's own number, an employee of another company, and an employee of a company the admin also
 * manages. Join requests are made outside the UI by calling the server with a second account's
 * token, and the Lists helper reads and taps rows of the staff list.
 */
package com.garvitor.company;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Staff management; inviting staff by mobile. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private AppDriver app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Another user (on their own phone) asks to join company 3001. */
    private void askToJoin(String mobile, String password) throws IOException {
        JSONObject login = new JSONObject();
        login.put("username", mobile);
        login.put("password", password);
        String token = AccountSteps.call(app, "app/PwdLogin", login, null).body.getString("token");
        // Only the HTTP status is checked; 200 means the request was stored.
        assertEquals(200, AccountSteps.call(app, "app/AddCompanyByEmp?memberId=3001", null, token).status);
    }

    /**
     * Returns the account's membership in company 3001 only, or null when there is none, which is
     * how a rejected request shows.
     */
    private JSONObject membership(long empId) {
        for (JSONObject m : store.findAll("memberEmps", "empId", empId)) {
            if (m.getLongValue("memberId") == 3001) {
                return m;
            }
        }
        return null;
    }

    private void openStaff() {
        app.tap("main_tab_work");
        app.tap("我的员工");
        assertTrue(app.screenName(), app.screenName().startsWith("StaffInfoFragment"));
    }

    @Test
    public void manageStaff() throws IOException {
        askToJoin("13700000000", "c123456");
        askToJoin("13600000000", "d123456");
        // The list is opened after both requests exist, so both pending rows are loaded.
        openStaff();
        String list = Lists.screen(app);
        assertTrue(list, list.contains("王五") && list.contains("申请中"));

        // Approve one join request, turn down the other.
        Lists.tapInRow(app, "王五", "pass");
        assertEquals("已通过该用户申请", app.latestToast());
        // Approval sets the membership to status 10.
        assertEquals("10", membership(1003).getString("status"));
        Lists.tapInRow(app, "赵六", "turn_down");
        assertEquals("已驳回该用户申请", app.latestToast());
        // Rejection removes the membership entirely instead of changing its status.
        assertNull(membership(1004));
        assertTrue(!Lists.screen(app).contains("赵六"));

        // Disable, then enable again.
        Lists.tapInRow(app, "李四", "disable");
        // Disable and enable each need a confirmation; the status goes to 20 and back to 10.
        app.tap("tv_ok");
        assertEquals("禁用成功", app.latestToast());
        assertEquals("20", membership(1002).getString("status"));
        Lists.tapInRow(app, "李四", "enable");
        app.tap("tv_ok");
        assertEquals("启用成功", app.latestToast());
        assertEquals("10", membership(1002).getString("status"));

        // Reset the password.
        Lists.tapInRow(app, "李四", "reset_password");
        app.tap("tv_ok");
        assertEquals("重置成功", app.latestToast());
        // Only checks that the password no longer equals the seeded one; the new value is not
        // known here.
        assertNotEquals("b123456", store.account(1002).getString("password"));

        // Edit the employee's name.
        Lists.tapInRow(app, "李四", "change_info");
        assertTrue(app.screenName(), app.screenName().startsWith("ModifyStaffInfoFragment"));
        assertEquals("13900000000", app.text("mobile"));
        app.type("user_name", "李思");
        app.tap("confirm");
        assertEquals("信息修改成功", app.latestToast());
        // The new name is stored on the account record, not on the membership.
        assertEquals("李思", store.account(1002).getString("empName"));
        assertTrue(Lists.screen(app), Lists.screen(app).contains("李思"));

        // Roles: 采购员 is held; add 物流员.
        Lists.tapInRow(app, "李思", "authorize");
        app.tap("物流员");
        app.tap("tv_ok");
        assertEquals("授权成功", app.latestToast());
        assertEquals("[2,3]", membership(1002).getJSONArray("roleIds").toJSONString());
        assertTrue(Lists.screen(app), Lists.screen(app).contains("采购员,物流员"));
    }

    @Test
    public void inviteNewAccount() {
        openStaff();
        // The confirm button on the staff list opens the mobile entry.
        app.tap("tv_ok");
        app.type("mobile_edit", "13800000002");
        // A number with no account opens the full invite form with the mobile carried over.
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("InviteNewStaffFragment"));
        assertEquals("13800000002", app.text("mobile"));
        app.type("nick_name", "zhaoqi");
        app.type("user_name", "赵七");
        app.type("password", "e123456");
        app.tap("confirm");
        // Sending is refused until at least one role is picked.
        assertEquals("请选择角色权限", app.latestToast());
        app.tap("roles_view");
        app.tap("采购员");
        app.tap("物流员");
        app.tap("tv_ok");
        assertEquals("采购员,物流员", app.text("roles"));
        app.tap("confirm");
        assertEquals("邀请已发送", app.latestToast());

        JSONObject account = store.accountByMobile("13800000002");
        assertNotNull(account);
        // The new account keeps the password exactly as typed.
        assertEquals("e123456", account.getString("password"));
        assertEquals("[2,3]", membership(account.getLongValue("accountId")).getJSONArray("roleIds").toJSONString());
        // The staff list, opened again, shows the new employee with those roles.
        app.back();
        app.tap("我的员工");
        String list = Lists.screen(app);
        assertTrue(list, list.contains("赵七") && list.contains("采购员,物流员"));
    }

    @Test
    public void inviteExistingAccounts() {
        // 张三 manages 浙江钱塘新材料 too.
        store.find("memberEmps", "memberEmpId", 5002).put("adminFlag", "1");
        openStaff();
        app.tap("tv_ok");
        app.type("mobile_edit", "1380000");
        app.tap("tv_ok");
        // A seven-digit number fails the format check before any lookup.
        assertEquals("手机号码格式错误", app.latestToast());
        app.type("mobile_edit", "13800000000");
        app.tap("tv_ok");
        // 13800000000 is the logged-in admin, already an employee of 3001.
        assertEquals("该手机号已是本公司员工", app.latestToast());

        // 王五 works for another company: the invitation goes to his messages.
        app.tap("tv_ok");
        app.type("mobile_edit", "13700000000");
        app.tap("tv_ok");
        // An account in another company gets a role choice and an invitation instead of a
        // membership.
        assertTrue(Lists.screen(app), Lists.screen(app).contains("该员工已存在于其他公司中"));
        app.tap("采购员");
        app.tap("tv_ok");
        assertEquals("邀请已发送", app.latestToast());
        String invitation = null;
        // Keeps the content of the last message found for account 1003.
        for (JSONObject m : store.findAll("messages", "accountId", 1003)) {
            invitation = m.getString("msgContent");
        }
        // The invitation carries the company id and the chosen role ids as attributes.
        assertTrue(invitation, invitation.contains("memberId=\"3001\"") && invitation.contains("roleIds=\"[2]\""));
        // No membership exists until the invitation is accepted.
        assertNull(membership(1003));

        // Working for 浙江钱塘新材料, 李四 of 杭州西湖化工 (also managed by 张三) is added at once.
        app.back();
        // Switches the login company to 3002 from the home screen header before opening its staff
        // list.
        app.tap("main_tab_home");
        app.tap("company_name");
        app.tap("浙江钱塘新材料有限公司");
        app.waitMs(300);
        openStaff();
        app.tap("tv_ok");
        app.type("mobile_edit", "13900000000");
        app.tap("tv_ok");
        // Account 1002 is staff of 3001, which the admin also manages, so no invitation is needed.
        assertTrue(Lists.screen(app), Lists.screen(app).contains("该员工存在于当前登录人管理的公司内"));
        app.tap("物流员");
        app.tap("tv_ok");
        assertEquals("员工已添加", app.latestToast());
        JSONObject added = null;
        // Scans account 1002's memberships for company 3002.
        for (JSONObject m : store.findAll("memberEmps", "empId", 1002)) {
            if (m.getLongValue("memberId") == 3002) {
                added = m;
            }
        }
        assertEquals("10", added.getString("status"));
        // The new membership is active at once and holds only role 3.
        assertEquals("[3]", added.getJSONArray("roleIds").toJSONString());
        assertTrue(Lists.screen(app), Lists.screen(app).contains("李四"));
    }
}
