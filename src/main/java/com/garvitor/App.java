package com.garvitor;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mpaas.mps.adapter.api.MPPush;
import com.garvitor.bean.UserInfo;
import com.garvitor.utils.SharedPreferencesUtils;

/**
 * Application and session store. The session user lives in memory and is saved as the local user,
 * so the next start (TabHomeFragment) and the fingerprint login can restore it.
 */
public class App extends Application {

    /**
     * The saved user as JSON. While logged in it carries the token; after a logout with
     * fingerprint login on, it is kept without the token.
     */
    private static final String KEY_LOCAL_USER = "local_user_info";
    //退出登录后保留给指纹登录使用的token
    private static final String KEY_LOCAL_TOKEN = "local_user_token";
    private static final String KEY_MOBILE = "login_mobile";
    private static final String KEY_PUSH_TOKEN = "ali_push_token";
    private static final String KEY_FINGER_LOGIN = "finger_login";
    private static final String KEY_FACE_LOGIN = "face_login";
    private static final String KEY_PK_RULES_SHOWN = "pk_rules_shown";

    private static App instance;
    /**
     * The session user. Null means logged out, and a user without a token also counts as logged
     * out.
     */
    private static UserInfo userInfo;
    /**
     * Set once the start-up login check ran; per process, not saved.
     */
    private static boolean appLaunchStatus = false;
    /**
     * No role comes with the user data, so every account gets the full menus (role 0); the server
     * still decides what each account may do.
     */
    private static int userRole = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new process starts logged out; the home tab restores the saved user.
        userInfo = null;
        appLaunchStatus = false;
        MPPush.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isLogin() {
        return userInfo != null && !TextUtils.isEmpty(userInfo.token);
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the session user and saves it. A response without token (current user info) keeps
     * the token of the session.
     */
    public static void setUserInfo(UserInfo user) {
        // The user must not be null, since user.token is read right away.
        if (TextUtils.isEmpty(user.token) && userInfo != null) {
            user.token = userInfo.token;
        }
        userInfo = user;
        // Saved on every call, so the local user always mirrors the session user, token included.
        SharedPreferencesUtils.setStringValue(KEY_LOCAL_USER, JSON.toJSONString(user));
        // An empty mobile keeps the last saved number, so getMobile() can still return it after a
        // logout.
        if (!TextUtils.isEmpty(user.mobile)) {
            SharedPreferencesUtils.setStringValue(KEY_MOBILE, user.mobile);
        }
    }

    /**
     * The saved user, or null. After a logout it is kept (without token) only for fingerprint
     * login.
     */
    public static UserInfo getLocalUserInfo() {
        String json = SharedPreferencesUtils.getStringValue(KEY_LOCAL_USER);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Each call parses a new object, so changing it does not touch the session user until
        // setUserInfo() is called.
        return JSON.parseObject(json, UserInfo.class);
    }

    public static void logOut() {
        // Read before the session is cleared, while the saved copy still holds the token.
        UserInfo local = getLocalUserInfo();
        userInfo = null;
        // With fingerprint login off, or nothing saved, both keys go, so the next start has
        // nothing to restore.
        if (isSetFingerLogin() && local != null) {
            // The token moves out of the local user, so restoring it at start does not log in
            // again; fingerFaceLoginSuccess() puts it back.
            SharedPreferencesUtils.setStringValue(KEY_LOCAL_TOKEN, local.token == null ? "" : local.token);
            local.token = null;
            SharedPreferencesUtils.setStringValue(KEY_LOCAL_USER, JSON.toJSONString(local));
        } else {
            SharedPreferencesUtils.remove(KEY_LOCAL_USER);
            SharedPreferencesUtils.remove(KEY_LOCAL_TOKEN);
        }
    }

    /**
     * After a fingerprint/face check the local user becomes the session user again.
     */
    public static void fingerFaceLoginSuccess() {
        UserInfo local = getLocalUserInfo();
        if (local == null) {
            return;
        }
        // If the saved token is empty or missing too, the restored user has no token and isLogin()
        // stays false.
        if (TextUtils.isEmpty(local.token)) {
            local.token = SharedPreferencesUtils.getStringValue(KEY_LOCAL_TOKEN);
        }
        setUserInfo(local);
    }

    /**
     * Authorization header value; "" when logged out.
     */
    public static String getToken() {
        if (!isLogin()) {
            return "";
        }
        // For example, token "abc" gives "Bearer abc".
        return "Bearer " + userInfo.token;
    }

    public static String getMobile() {
        return SharedPreferencesUtils.getStringValue(KEY_MOBILE);
    }

    public static int getUserRole() {
        return userRole;
    }

    public static boolean isSetFingerLogin() {
        return SharedPreferencesUtils.getBoolean(KEY_FINGER_LOGIN, false);
    }

    public static void setFingerLogin(boolean open) {
        SharedPreferencesUtils.setBoolean(KEY_FINGER_LOGIN, open);
    }

    public static boolean isSetFaceLogin() {
        return SharedPreferencesUtils.getBoolean(KEY_FACE_LOGIN, false);
    }

    public static String getAliPushToken() {
        return SharedPreferencesUtils.getStringValue(KEY_PUSH_TOKEN);
    }

    public static void setAliPushToken(String token) {
        SharedPreferencesUtils.setStringValue(KEY_PUSH_TOKEN, token);
    }

    public static boolean getAppLaunchStatus() {
        return appLaunchStatus;
    }

    /**
     * This is one-way for the process; only onCreate() resets it.
     */
    public static void setAppLaunchStatus() {
        appLaunchStatus = true;
    }

    /**
     * The bidding rules are shown once per install.
     */
    public static boolean showPkRulesDialog() {
        // The flag is false on a fresh install, so the first call returns true.
        return !SharedPreferencesUtils.getBoolean(KEY_PK_RULES_SHOWN, false);
    }

    public static void setPkRulesDialogShow() {
        SharedPreferencesUtils.setBoolean(KEY_PK_RULES_SHOWN, true);
    }
}
