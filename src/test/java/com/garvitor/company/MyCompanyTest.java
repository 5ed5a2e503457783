/*
 * Covers the logged-in account's companies: the list on the home screen, one company's detail,
 * switching the default login company, and a change request for the current company. Each test
 * starts logged in through WorkSteps.startLoggedIn and stops the app afterwards. Assertions read
 * the server's store as well as the screen, so each step is checked where it is persisted.
 */
package com.garvitor.company;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My companies, a company's detail, the default login company; a change request. */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyTest {

    private AppDriver app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
        // Kept so memberships and companies can be checked after each UI step.
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void myCompaniesAndDefaultLogin() {
        app.tap("我的公司");
        String list = app.screen();
        assertTrue(list, list.contains("杭州西湖化工贸易有限公司") && list.contains("浙江钱塘新材料有限公司"));

        // Opens the detail of company 3002, which is not the login company at the start.
        app.tap("浙江钱塘新材料有限公司");
        assertTrue(app.screenName(), app.screenName().startsWith("CompanyInfoFragment"));
        assertEquals("浙江钱塘新材料有限公司", app.text("company_name"));
        assertEquals("外商控制企业", app.text("company_type"));
        String detail = app.screen();
        assertTrue(detail, detail.contains("聚丙烯、丙烯"));

        // Not the login company yet: make it the default.
        app.tap("tv_ok");
        assertEquals("设置成功", app.latestToast());
        // The switch is done on memberships: 5002 gets isLogin 1 and 5001 drops to 0, so
        // loginCompany for account 1001 then yields 3002.
        assertEquals("1", store.find("memberEmps", "memberEmpId", 5002).getString("isLogin"));
        assertEquals("0", store.find("memberEmps", "memberEmpId", 5001).getString("isLogin"));
        assertEquals(3002, store.loginCompany(1001));
    }

    @Test
    public void changeRequest() {
        app.tap("main_tab_work");
        // The company name in the Work tab header opens the detail of the current company, 3001.
        app.tap("company_name");
        assertTrue(app.screenName(), app.screenName().startsWith("CompanyInfoFragment"));
        assertEquals("中国工商银行杭州西湖支行", app.text("company_bank"));

        // Edit the bank on page 1; back on the detail the change waits to be submitted.
        app.tap("company_basic_info_modify");
        assertTrue(app.screenName(), app.screenName().startsWith("WriteCompanyInfoFragment1"));
        app.type("company_bank", "中国农业银行杭州分行");
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("CompanyInfoFragment"));
        // The edit on page 1 is held on the detail screen; nothing is sent until modify is tapped.
        assertEquals("中国农业银行杭州分行", app.text("company_bank"));

        app.tap("modify");
        // Submitting first shows a confirmation warning that ordering is blocked until the change
        // is approved.
        assertTrue(app.screen(), app.screen().contains("资质变更申请确认前暂时无法下单"));
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());

        JSONObject company = store.company(3001);
        // The company moves to status 30 and carries the pending change under memberChgSo; only
        // the change copy is asserted to hold the new bank.
        assertEquals("30", company.getString("status"));
        assertEquals("中国农业银行杭州分行", company.getJSONObject("memberChgSo").getString("bankDeposit"));
        assertEquals("10", company.getJSONObject("memberChgSo").getString("changeProcType"));
        // The detail was reloaded: the change is under review, the edit buttons are gone.
        assertEquals("会员信息变更审核中", app.text("company_state"));
        // The check relies on the screen dump listing view ids, so a missing id shows the edit
        // button is gone.
        assertTrue(app.screen(), !app.screen().contains("company_basic_info_modify"));
    }
}
