/*
 * Drives the account-info screen of the seeded admin, reached from the Work tab's user header
 * after login. The avatar test writes a small file to the cache directory and answers the gallery
 * intent with it. It then checks that the server holds the same bytes and that App's user points
 * at that file's URL. The name rows post nickName and empName. The password and mobile tests use
 * SMS codes read from the store; the mobile test also checks that a number held by another account
 * is refused.
 */
package com.garvitor.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Avatar, account name and nickname; change password; change the bound mobile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private AppDriver app;
    /**
     * Kept after setUp so assertions can read the server's records directly.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        store = app.server().getStore();
        app.login("13800000000", "a123456");
        app.tap("main_tab_work");
        app.tap("user_view");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void editAvatarAndNames() throws Exception {
        assertTrue(app.screenName(), app.screenName().startsWith("AccountInfoFragment"));
        assertEquals("zhangsan", app.text("user_name"));
        assertEquals("张三", app.text("nick_name"));

        // Avatar: the gallery returns a picture, which is uploaded and set.
        byte[] picture = new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        // The file sits in the app's cache directory so that a file URI to it can be returned as
        // the gallery result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        // Granted before the tap so the storage permission is already held when the picture source
        // is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("user_icon_view");
        app.tap("system_pic");
        ShadowActivity activity = shadowOf(app.activity());
        // The picker was started for a result, so its intent comes from that queue and is answered
        // below with the file's URI.
        Intent pick = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the queued work run, so the upload and profile update finish before the toast and
        // store are checked.
        app.settle();
        assertEquals("修改成功", app.latestToast());
        // The account's avatar field holds the bizId of the uploaded file, which then keys both
        // the stored bytes and the URL.
        String bizId = store.accountByMobile("13800000000").getString("avatar");
        assertNotNull(bizId);
        assertArrayEquals(picture, store.file(bizId).bytes);
        assertEquals(store.fileUrl(bizId), App.getUserInfo().avatar);

        // 修改账号 posts nickName, 修改昵称 posts empName; the rows show them on return.
        app.tap("user_name_view");
        // An empty name is refused with a toast before anything is saved.
        app.type("new_name", "");
        app.tap("tv_ok");
        assertEquals("用户名不能为空", app.latestToast());
        app.type("new_name", "zhang3");
        app.tap("tv_ok");
        assertEquals("修改成功", app.latestToast());
        app.tap("nick_name_view");
        app.type("new_name", "张三丰");
        app.tap("tv_ok");

        // Both posts reached the same account record: the account row changed nickName, the
        // nickname row changed empName.
        JSONObject account = store.accountByMobile("13800000000");
        assertEquals("zhang3", account.getString("nickName"));
        assertEquals("张三丰", account.getString("empName"));
        assertTrue(app.screenName(), app.screenName().startsWith("AccountInfoFragment"));
        assertEquals("zhang3", app.text("user_name"));
        assertEquals("张三丰", app.text("nick_name"));
    }

    @Test
    public void changePassword() {
        app.tap("change_password");
        assertEquals("13800000000", app.text("phone"));
        // Asking for a code first means the empty-code check, not a missing request, is what
        // refuses the next tap.
        app.tap("get_btn");
        app.tap("tv_ok");
        assertEquals("验证码不能为空", app.latestToast());
        app.type("code", store.lastCode("13800000000"));
        app.type("password", "changed-1");
        app.tap("tv_ok");

        assertEquals("修改成功", app.latestToast());
        assertEquals("changed-1", store.accountByMobile("13800000000").getString("password"));
        assertTrue(app.screenName(), app.screenName().startsWith("AccountInfoFragment"));
    }

    @Test
    public void changeMobile() {
        app.tap("user_mobile_view");
        assertEquals("13800000000", app.text("old_phone"));
        app.tap("get_btn");
        String oldCode = store.lastCode("13800000000");
        // A code that differs from the sent one; the screen for the new number opens only with the
        // right code.
        app.type("code", oldCode.equals("000000") ? "111111" : "000000");
        app.tap("tv_ok");
        assertEquals("验证码错误或已失效", app.latestToast());
        app.type("code", oldCode);
        app.tap("tv_ok");
        assertEquals("绑定新手机号码", app.text("title"));

        app.type("phone", "13900000000");
        app.tap("get_btn");
        app.type("code", store.lastCode("13900000000"));
        app.tap("tv_ok");
        // 13900000000 belongs to the SMS-login account 1002, so binding it to this account is
        // refused.
        assertEquals("该手机号已被其他账号使用", app.latestToast());

        // Moves the main looper 61 seconds on before another code is requested, so any wait left
        // on get_btn from the last request has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.type("phone", "13500000000");
        app.tap("get_btn");
        app.type("code", store.lastCode("13500000000"));
        app.tap("tv_ok");
        assertEquals("修改成功", app.latestToast());
        // Account 1001 is the logged-in user, so the new mobile must show on its record, on the
        // screen and in App's user.
        assertEquals("13500000000", store.account(1001).getString("mobile"));
        assertTrue(app.screenName(), app.screenName().startsWith("AccountInfoFragment"));
        assertEquals("13500000000", app.text("user_mobile"));
        assertEquals("13500000000", App.getUserInfo().mobile);
    }
}
