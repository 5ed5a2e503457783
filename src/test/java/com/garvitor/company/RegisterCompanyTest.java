/*
 * Walks the company registration wizard through its five pages and checks the stored company, its
 * attachments and the registering account's admin membership. A second test shows that registering
 * a company the server already knows becomes a join request, and a third checks the wizard's
 * validation messages in the order they fire. Each test creates the driver itself, because the
 * join test logs in as a different account than the other two; tearDown therefore stops it only
 * when it was set. openWizard gives every test the same path from the home screen to page 1.
 */
package com.garvitor.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Register a company through the five steps; an existing company offers to join it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCompanyTest {

    private AppDriver app;

    @After
    public void tearDown() {
        // A test that fails before assigning the driver leaves the field null.
        if (app != null) {
            app.stop();
        }
    }

    /** Home 我的公司 → 注册公司 → the first wizard page. */
    private void openWizard() {
        app.tap("我的公司");
        assertTrue(app.screenName(), app.screenName().startsWith("MyCompanyFragment"));
        // Registering goes through a confirm step before page 1 of the wizard opens.
        app.tap("注册公司");
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("WriteCompanyInfoFragment1"));
    }

    @Test
    public void registerCompany() throws IOException {
        app = WorkSteps.startLoggedIn();
        Store store = app.server().getStore();
        openWizard();

        // Step 1: the name lookup fills the form; the type comes from its own screen.
        app.type("company_name", "测试化工");
        // The lookup replaces the typed fragment with the full registered name and fills the
        // credit code and postal code; the postal code sits in the field with the id email.
        app.tap("company_name_search");
        assertEquals("测试化工有限公司", app.text("company_name"));
        assertEquals("91330108MA2C000123", app.text("company_union_code"));
        assertEquals("310051", app.text("email"));
        app.tap("company_type");
        // company_type_5 shows the type asserted next, and the company is later stored with
        // deptCode 05.
        app.tap("company_type_5");
        assertEquals("民营企业", app.text("company_type"));
        app.tap("tv_ok");

        // Step 2: invoice mailing and receiver, the area from the city picker.
        assertTrue(app.screenName(), app.screenName().startsWith("WriteCompanyInfoFragment2"));
        app.type("bill_post_address", "杭州市滨江区江南大道100号");
        app.type("bill_contactor", "陈明");
        app.type("bill_contact_phone", "13812345678");
        app.type("receiver_person", "刘洋");
        app.type("receiver_phone", "13812345679");
        app.type("receiver_company", "测试化工有限公司");
        app.tap("receiver_address");
        WorkSteps.pickArea(app, "浙江省", "杭州市", "西湖区");
        app.type("receiver_address_detail", "文三路200号");
        app.tap("tv_ok");

        // Step 3: purchase intentions.
        assertTrue(app.screenName(), app.screenName().startsWith("SelectBuyIntentFragment"));
        // 石化 is tapped between the two products but is not stored as an intention; the stored
        // intentions are 纯MDI first and 聚丙烯 second.
        app.tap("纯MDI");
        app.tap("石化");
        app.tap("聚丙烯");
        app.tap("tv_ok");

        // Step 4: licence and invoice data pictures, the licence valid for the long term.
        assertTrue(app.screenName(), app.screenName().startsWith("EnterpriseQualificationFragment"));
        // Kept in a variable so the stored upload can be compared byte for byte further down.
        byte[] licence = {(byte) 0x89, 'P', 'N', 'G', 1};
        // tapIn picks the upload button inside one list, since each picture list has its own.
        app.tapIn("passport_img_list_view", "upload_pic");
        app.tap("system_pic");
        // pickFile answers the content-picker intent started by the tap just before, so it must
        // follow that tap directly.
        WorkSteps.pickFile(app, WorkSteps.file("licence.png", licence));
        app.tapIn("book_img_list_view", "upload_pic");
        app.tap("system_pic");
        WorkSteps.pickFile(app, WorkSteps.file("invoice.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 2}));
        app.tap("work_time_select");
        // The long-term choice is stored as a validity of 9999-12-31 on the licence attachment.
        app.tap("long_work");
        app.tap("tv_ok");

        // Step 5: the signed agreement, then submit.
        assertTrue(app.screenName(), app.screenName().startsWith("UploadIpoAgreementFragment"));
        app.tapIn("passport_img_list_view", "upload_pic");
        app.tap("system_file");
        WorkSteps.pickFile(app, WorkSteps.file("agreement.pdf", "%PDF-1.4 signed".getBytes()));
        // 聚丙烯 is a 乐橘 product: its agreement goes along.
        app.tapIn("passport_img_list_view_2", "upload_pic");
        app.tap("system_file");
        WorkSteps.pickFile(app, WorkSteps.file("leju.pdf", "%PDF-1.4 leju".getBytes()));
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        assertTrue(app.screenName(), app.screenName().startsWith("RegisterCompanyFinishFragment"));

        // Searched by the full name the lookup filled in, not by the fragment that was typed.
        JSONObject company = store.find("companies", "memberName", "测试化工有限公司");
        assertNotNull(company);
        assertEquals("10", company.getString("status"));
        // The credit code filled in by the lookup is saved with the company.
        assertEquals("91330108MA2C000123", company.getString("uniformSocialCreditCode"));
        assertEquals("05", company.getString("deptCode"));
        assertEquals("西湖区", company.getString("receiverRegions"));
        assertEquals("文三路200号", company.getString("receiverAddress"));
        assertEquals("纯MDI", company.getJSONArray("intentions").getJSONObject(0).getString("prodnameName"));
        JSONArray files = company.getJSONArray("attachments");
        // Collects each attachment's cerType in the stored order: four files, two pictures and two
        // agreements.
        List<String> types = new ArrayList<>();
        for (Object o : files) {
            types.add(((JSONObject) o).getString("cerType"));
        }
        assertEquals("聚丙烯", company.getJSONArray("intentions").getJSONObject(1).getString("prodnameName"));
        assertEquals("[10, 30, 20, 60]", types.toString());
        assertEquals("9999-12-31 00:00:00", files.getJSONObject(0).getString("validityPeriod"));
        // The first attachment is the licence: its bytes match the first upload and it carries the
        // long-term validity.
        assertArrayEquals(licence, store.file(files.getJSONObject(0).getString("attachFileId")).bytes);
        // The registering account 1001 gets an active membership in the new company as its admin.
        JSONObject membership = store.activeMembership(1001, company.getLongValue("memberId"));
        assertEquals("1", membership.getString("adminFlag"));

        // Back on my companies the list was reloaded with the new company under review.
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("MyCompanyFragment"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("测试化工有限公司") && screen.contains("注册审核中"));
    }

    @Test
    public void existingCompanyOffersToJoin() throws IOException {
        // The account 13700000000 is logged in without the permissions that
        // WorkSteps.startLoggedIn grants.
        app = AccountSteps.loggedIn("13700000000", "c123456");
        openWizard();
        // A shorter name that the lookup resolves to a company already on the platform.
        app.type("company_name", "杭州西湖化工");
        app.tap("company_name_search");
        app.tap("company_type");
        app.tap("company_type_1");
        app.tap("tv_ok");

        // The stand-in's 423 offers to join; confirming sends the join request.
        assertTrue(app.screen(), app.screen().contains("该公司已在平台注册，是否申请加入该公司？"));
        app.tap("tv_ok");
        assertEquals("已向该公司发出加入申请", app.latestToast());
        // Scans account 1003's memberships for company 3001; if several match, the last one wins.
        JSONObject request = null;
        for (JSONObject m : app.server().getStore().findAll("memberEmps", "empId", 1003)) {
            if (m.getLongValue("memberId") == 3001) {
                request = m;
            }
        }
        assertNotNull(request);
        // The join request is stored as a membership with status 30.
        assertEquals("30", request.getString("status"));
    }

    @Test
    public void wizardRules() throws IOException {
        app = WorkSteps.startLoggedIn();
        openWizard();
        // Confirming an empty page 1 trips the name check first.
        app.tap("tv_ok");
        assertEquals("公司名不能为空", app.latestToast());

        app.type("company_name", "不存在的公司");
        app.tap("company_name_search");
        // A name the lookup cannot find only raises a toast; the form is not filled.
        assertEquals("未查询到该公司的工商信息", app.latestToast());

        app.type("company_name", "测试化工");
        app.tap("company_name_search");
        // A four-digit postal code fails the format check; six digits pass and the type check
        // comes next.
        app.type("email", "3100");
        app.tap("tv_ok");
        assertEquals("邮编格式错误", app.latestToast());
        app.type("email", "310051");
        app.tap("tv_ok");
        assertEquals("企业类型不能为空", app.latestToast());
        app.tap("company_type");
        app.tap("company_type_2");
        // Page 1 is complete, so this tap moves on to page 2, and the next one confirms page 2
        // empty.
        app.tap("tv_ok");

        app.tap("tv_ok");
        assertEquals("邮寄地址不能为空", app.latestToast());
        app.type("bill_post_address", "杭州市滨江区江南大道100号");
        app.type("bill_contactor", "陈明");
        // Seven digits fit neither allowed form, an 11-digit mobile or an area code plus number.
        app.type("bill_contact_phone", "1381234");
        app.tap("tv_ok");
        assertEquals("联系电话格式错误，请填写11位的手机号或者区号+号码格式的座机号", app.latestToast());
        // Nothing reached the server, so no company with the looked-up name exists.
        assertEquals(0, app.server().getStore().findAll("companies", "memberName", "测试化工有限公司").size());
    }
}
