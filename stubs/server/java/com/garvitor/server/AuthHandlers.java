// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * Auth and account (endpoints.md §2): SMS codes, logins, register, password and mobile changes,
 * current user, company switch, profile, avatar, WeChat login and binding.
 */
public class AuthHandlers implements Area {

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.publicPost("app/VerifyCode", this::verifyCode);
        r.publicPost("app/PwdLogin", this::pwdLogin);
        r.publicPost("app/VerifyCodeLogin", this::verifyCodeLogin);
        r.publicPost("app/Register", this::register);
        r.publicPost("app/PwdForget", this::pwdForget);
        r.post("app/PwdModify", this::pwdModify);
        r.post("app/MobileModify", this::mobileModify);
        r.get("app/CurrentUserInfo", req -> Reply.ok(store.userInfo(req.session)));
        r.get("app/ChangeMember", this::changeMember);
        r.post("app/UserModify", this::userModify);
        r.post("app/UploadUserIcon", this::uploadUserIcon);
        r.post("app/DeleteRole", this::deleteRole);
        r.publicGet("sns/oauth2/access_token", this::wxAccessToken);
        r.publicPost("app/WxLogin", this::wxLogin);
        r.post("app/WxMobileBind", this::wxMobileBind);
    }

    private static String mobile(String value) {
        if (value == null || !value.trim().matches("1\\d{10}")) {
            throw Reply.fail(400, "手机号格式有误");
        }
        return value.trim();
    }

    private Reply verifyCode(Req req) {
        store.newCode(mobile(req.str("mobile")));
        return Reply.ok();
    }

    private Reply pwdLogin(Req req) {
        String username = req.need("username");
        String password = req.need("password");
        JSONObject account = store.accountByMobile(username);
        if (account == null) {
            account = store.find("accounts", "loginName", username);
        }
        if (account == null || !password.equals(account.getString("password"))) {
            throw Reply.fail(400, "用户名或密码错误");
        }
        checkEnabled(account);
        return Reply.ok(store.userInfo(store.login(account.getLongValue("accountId"))));
    }

    private Reply verifyCodeLogin(Req req) {
        String mobile = mobile(req.str("username"));
        store.useCode(mobile, req.need("code"));
        JSONObject account = store.accountByMobile(mobile);
        if (account == null) {
            throw Reply.fail(400, "该手机号尚未注册");
        }
        checkEnabled(account);
        return Reply.ok(store.userInfo(store.login(account.getLongValue("accountId"))));
    }

    private static void checkEnabled(JSONObject account) {
        if ("20".equals(account.getString("status"))) {
            throw Reply.fail(400, "账号已停用");
        }
    }

    private Reply register(Req req) {
        String mobile = mobile(req.str("mobile"));
        String password = req.need("password");
        if (store.accountByMobile(mobile) != null) {
            throw Reply.fail(400, "该手机号已注册");
        }
        store.useCode(mobile, req.need("code"));
        JSONObject account = new JSONObject(true);
        account.put("accountId", store.nextId());
        account.put("mobile", mobile);
        account.put("password", password);
        account.put("loginName", mobile);
        account.put("createDate", store.now());
        store.table("accounts").add(account);
        return Reply.ok(store.userInfo(store.login(account.getLongValue("accountId"))));
    }

    private Reply pwdForget(Req req) {
        String mobile = mobile(req.str("mobile"));
        String password = req.need("password");
        JSONObject account = store.accountByMobile(mobile);
        if (account == null) {
            throw Reply.fail(400, "该手机号尚未注册");
        }
        store.useCode(mobile, req.need("code"));
        account.put("password", password);
        // A reset password ends the logins made with the old one, on every device.
        store.endSessions(account.getLongValue("accountId"));
        return Reply.ok();
    }

    private Reply pwdModify(Req req) {
        JSONObject account = req.account();
        String password = req.need("password");
        store.useCode(account.getString("mobile"), req.need("code"));
        account.put("password", password);
        return Reply.ok(store.userInfo(req.session));
    }

    private Reply mobileModify(Req req) {
        JSONObject account = req.account();
        String mobile = mobile(req.str("username"));
        JSONObject other = store.accountByMobile(mobile);
        if (other != null && other != account) {
            throw Reply.fail(400, "该手机号已被其他账号使用");
        }
        store.useCode(mobile, req.need("code"));
        account.put("mobile", mobile);
        return Reply.ok();
    }

    private Reply changeMember(Req req) {
        long memberId = req.qLong("memberId", 0);
        if (store.activeMembership(req.session.accountId, memberId) == null) {
            throw Reply.fail(400, "您不是该公司的员工");
        }
        return Reply.ok(store.userInfo(store.newSession(req.session.accountId, memberId)));
    }

    private Reply userModify(Req req) {
        JSONObject account = req.account();
        if (req.body.containsKey("avatar")) {
            String bizId = req.need("avatar");
            if (store.file(bizId) == null) {
                throw Reply.fail(400, "头像文件不存在");
            }
            account.put("avatar", bizId);
        }
        if (req.body.containsKey("nickName")) {
            account.put("nickName", req.need("nickName"));
        }
        if (req.body.containsKey("empName")) {
            account.put("empName", req.need("empName"));
        }
        return Reply.ok(store.userInfo(req.session));
    }

    private Reply uploadUserIcon(Req req) {
        Req.Upload file = req.files.get("avatar");
        if (file == null || file.bytes.length == 0) {
            throw Reply.fail(400, "请选择头像图片");
        }
        JSONObject o = new JSONObject(true);
        o.put("bizId", store.saveFile(file.fileName, file.contentType, file.bytes));
        return Reply.ok(o);
    }

    /** Settings switch: recorded on the account. */
    private Reply deleteRole(Req req) {
        req.account().put("deleteRole", store.now());
        return Reply.ok();
    }

    /** WeChat OAuth stand-in: each code stands for the WeChat user "wx_" + code. */
    private Reply wxAccessToken(Req req) {
        String code = req.q("code");
        // Only code and grant_type are checked here: appid and secret are ignored, and the same
        // code can be used again. WeChat checks appid and secret and accepts each code only once.
        if (code == null || code.isEmpty() || !"authorization_code".equals(req.q("grant_type"))) {
            throw Reply.fail(400, "invalid code");
        }
        JSONObject o = new JSONObject(true);
        o.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        o.put("expires_in", 7200);
        o.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.put("openid", "wx_" + code);
        o.put("scope", "snsapi_userinfo");
        // Here unionid is the same as openid. In WeChat, an openid is specific to one app, while a
        // unionid is shared across the apps of one open-platform account, so the two values
        // differ.
        o.put("unionid", "wx_" + code);
        return Reply.ok(o);
    }

    /** Logs in the account bound to openid; an unknown openid gets a new account without mobile. */
    private Reply wxLogin(Req req) {
        String openid = req.need("openid");
        JSONObject account = store.find("accounts", "openid", openid);
        if (account == null) {
            account = new JSONObject(true);
            account.put("accountId", store.nextId());
            account.put("openid", openid);
            account.put("createDate", store.now());
            store.table("accounts").add(account);
        }
        checkEnabled(account);
        return Reply.ok(store.userInfo(store.login(account.getLongValue("accountId"))));
    }

    /**
     * Binds a mobile to the WeChat account of the token. When an account with that mobile exists,
     * the openid moves to it, the WeChat-only account is dropped and its tokens now log in as the
     * existing account.
     */
    private Reply wxMobileBind(Req req) {
        JSONObject wxAccount = req.account();
        String mobile = mobile(req.str("username"));
        store.useCode(mobile, req.need("code"));
        JSONObject existing = store.accountByMobile(mobile);
        if (existing == null) {
            wxAccount.put("mobile", mobile);
            if (wxAccount.getString("loginName") == null) {
                wxAccount.put("loginName", mobile);
            }
            return Reply.ok(store.userInfo(req.session));
        }
        if (existing != wxAccount) {
            if (wxAccount.getString("mobile") != null) {
                throw Reply.fail(400, "该手机号已被其他账号使用");
            }
            existing.put("openid", wxAccount.getString("openid"));
            store.table("accounts").remove(wxAccount);
            long oldId = wxAccount.getLongValue("accountId");
            long newId = existing.getLongValue("accountId");
            for (Store.Session s : store.sessions()) {
                if (s.accountId == oldId) {
                    s.accountId = newId;
                    s.memberId = store.loginCompany(newId);
                }
            }
        }
        return Reply.ok(store.userInfo(req.session));
    }
}
