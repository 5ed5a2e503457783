// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Company and staff (endpoints.md §9-§10): my companies, company detail, default login company,
 * registration and change requests with their uploaded files, the business-registry lookup
 * (table "bizRegistry"), join requests, and the staff of the current company (table memberEmps:
 * status "10" active, "20" disabled, "30" asking to join).
 */
public class CompanyHandlers implements Area {

    private static final List<String> CER_TYPES = Arrays.asList("10", "20", "30", "40", "60");
    private static final String[] COMPANY_FIELDS = {"memberName", "uniformSocialCreditCode", "judicialPerson",
            "conName", "comMobile", "comPostalCode", "regAddress", "deptCode", "bankDeposit", "bankAccountno",
            "bankAddress", "invoiceAddress", "invoiceConName", "invoiceConMobile", "invoiceProvinceCode",
            "invoiceCityCode", "receiverUserName", "receiverMobile", "receiverName", "receiverAddress", "recPerson"};
    /** Fields a registration cannot leave empty (wizard pages 1 and 2). */
    private static final String[] REQUIRED = {"memberName", "uniformSocialCreditCode", "conName", "comMobile",
            "comPostalCode", "regAddress", "deptCode", "bankDeposit", "bankAccountno", "bankAddress",
            "invoiceAddress", "invoiceConName", "invoiceConMobile", "receiverUserName", "receiverMobile",
            "receiverName", "receiverAddress"};

    private final SecureRandom random = new SecureRandom();
    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.get("app/CompanyList", this::companyList);
        r.get("app/CompanyDetail", this::companyDetail);
        r.post("app/CompanySetLogin", this::companySetLogin);
        r.post("app/CompanyRegister", this::companyRegister);
        r.post("app/AddCompanyCheck", this::addCompanyCheck);
        r.get("app/AddCompanyByEmp", this::addCompanyByEmp);
        r.get("app/QiChacha", this::qiChacha);
        r.get("app/ProductName", this::productName);
        r.post("app/UploadFile", this::uploadFile);
        r.get("app/DownloadExample", this::downloadExample);
        r.get("app/DownloadAgreement", req -> Reply.file(Reply.pdf(Collections.singletonList("Market entry agreement")), "application/pdf",
                "入市协议.pdf"));
        r.get("app/DownloadLeJuAgreement", req -> Reply.file(Reply.pdf(Collections.singletonList("LeJu market entry agreement")), "application/pdf",
                "乐橘入市协议.pdf"));
        r.get("app/EmployeeList", this::employeeList);
        r.get("app/EmployeeRoles", this::employeeRoles);
        r.get("app/CheckEmployee", this::checkEmployee);
        r.post("app/AddUpdateEmployee", this::addUpdateEmployee);
        r.post("app/AddAccountEmployee", this::addAccountEmployee);
        r.post("app/AddOtherAccountEmployee", this::addOtherAccountEmployee);
        r.get("app/EmployeeDetail", req -> Reply.ok(employee(member(req, req.qLong("empId", 0)))));
        r.post("app/EmployeePassTurn", this::employeePassTurn);
        r.post("app/EmployeeEnableDis", this::employeeEnableDis);
        r.post("app/EmployeeResetPassWord", this::employeeResetPassWord);
        r.post("app/EmployeeAuthorize", this::employeeAuthorize);
    }

    // ------------------------------------------------------------------ companies

    private Reply companyList(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : store.activeMemberships(req.session.accountId)) {
            JSONObject c = store.company(m.getLongValue("memberId"));
            if (c != null) {
                rows.add(companyView(c, m, false));
            }
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private Reply companyDetail(Req req) {
        long memberId = req.qLong("memberId", 0);
        JSONObject m = store.activeMembership(req.session.accountId, memberId);
        JSONObject c = store.company(memberId);
        if (m == null || c == null) {
            throw Reply.fail(400, "您不是该公司的员工");
        }
        return Reply.ok(companyView(c, m, true));
    }

    /** The company as CompanyInfo.Results, with the caller's membership; the detail adds intentions and files. */
    private JSONObject companyView(JSONObject c, JSONObject m, boolean detail) {
        JSONObject o = new JSONObject(true);
        o.put("memberId", c.getLongValue("memberId"));
        o.put("memberCode", c.getString("memberCode"));
        o.put("status", c.getString("status"));
        o.put("buyerFlag", c.getString("buyerFlag"));
        o.put("sellerFlag", c.getString("sellerFlag"));
        for (String f : COMPANY_FIELDS) {
            o.put(f, c.getString(f));
        }
        for (String f : new String[]{"receiverProvinces", "receiverProvincesCode", "receiverCities",
                "receiverCitiesCode", "receiverRegions", "receiverRegionsCode"}) {
            o.put(f, c.getString(f));
        }
        o.put("receiverId", c.getLongValue("receiverId"));
        o.put("createDate", c.getString("createDate"));
        o.put("memberEmpId", m.getLongValue("memberEmpId"));
        o.put("adminFlag", m.getString("adminFlag"));
        o.put("isLogin", "1".equals(m.getString("isLogin")) ? 1 : 0);
        if (detail) {
            JSONArray intentions = intentions(c);
            o.put("bizRelationIntentionSoList", intentions);
            o.put("productIdList", intentions.toJSONString());
            JSONArray files = new JSONArray();
            JSONArray attachments = c.getJSONArray("attachments");
            if (attachments != null) {
                for (Object a : attachments) {
                    JSONObject row = new JSONObject(true);
                    row.putAll((JSONObject) a);
                    row.put("filePath", store.fileUrl(row.getString("attachFileId")));
                    files.add(row);
                }
            }
            o.put("attachmentSoList", files);
            JSONObject chg = c.getJSONObject("memberChgSo");
            if (chg == null) {
                chg = new JSONObject(true);
                chg.put("auditOpinion", c.getString("auditOpinion"));
            }
            o.put("memberChgSo", chg);
        }
        return o;
    }

    /** Purchase intentions: the stored list, or the seed's prodnameIds resolved by the prodnames table. */
    private JSONArray intentions(JSONObject c) {
        JSONArray stored = c.getJSONArray("intentions");
        if (stored != null) {
            return stored;
        }
        JSONArray out = new JSONArray();
        JSONArray ids = c.getJSONArray("prodnameIds");
        if (ids != null) {
            for (Object id : ids) {
                JSONObject p = store.find("prodnames", "prodnameId", id);
                if (p != null) {
                    out.add(intention(store.nextId(), p));
                }
            }
            c.put("intentions", out);
        }
        return out;
    }

    private static JSONObject intention(long cusRelationId, JSONObject prodname) {
        JSONObject o = new JSONObject(true);
        o.put("cusRelationId", cusRelationId);
        o.put("prodnameId", prodname.getString("prodnameId"));
        o.put("prodnameName", prodname.getString("prodnameName"));
        o.put("isYelo", prodname.getBooleanValue("isYelo"));
        return o;
    }

    private Reply companySetLogin(Req req) {
        JSONObject m = store.find("memberEmps", "memberEmpId", req.need("memberEmpId"));
        if (m == null || m.getLongValue("empId") != req.session.accountId || !"10".equals(m.getString("status"))) {
            throw Reply.fail(400, "您不是该公司的员工");
        }
        for (JSONObject other : store.findAll("memberEmps", "empId", req.session.accountId)) {
            other.put("isLogin", other == m ? "1" : "0");
        }
        return Reply.ok();
    }

    /** The company with this credit code or name, or null. */
    private JSONObject existing(String name, String creditCode, JSONObject except) {
        for (JSONObject c : store.table("companies")) {
            if (c != except && (creditCode.equalsIgnoreCase(String.valueOf(c.getString("uniformSocialCreditCode")))
                    || name.equals(c.getString("memberName")))) {
                return c;
            }
        }
        return null;
    }

    private static Reply joinOffer(JSONObject c) {
        JSONObject data = new JSONObject(true);
        data.put("memberId", c.getLongValue("memberId"));
        return Reply.locked("该公司已在平台注册，是否申请加入该公司？", data);
    }

    private Reply addCompanyCheck(Req req) {
        JSONObject c = existing(req.need("memberName"), req.need("uniformSocialCreditCode"), null);
        return c != null ? joinOffer(c) : Reply.ok();
    }

    /** A new company (registerType "0") or a change request of one the caller administers ("010"). */
    private Reply companyRegister(Req req) {
        boolean change = "010".equals(req.str("registerType"));
        JSONObject c = null;
        if (change) {
            c = store.company(parseLong(req.need("memberId")));
            JSONObject m = c == null ? null : store.activeMembership(req.session.accountId, c.getLongValue("memberId"));
            if (m == null || !"1".equals(m.getString("adminFlag"))) {
                throw Reply.fail(400, "只有公司管理员可以变更公司信息");
            }
            String status = c.getString("status");
            if (!"01".equals(status) && !"20".equals(status) && !"40".equals(status)) {
                throw Reply.fail(400, "公司信息审核中，暂不能变更");
            }
        }
        JSONObject data = new JSONObject(true);
        for (String f : REQUIRED) {
            data.put(f, req.need(f));
        }
        for (String f : COMPANY_FIELDS) {
            if (!data.containsKey(f)) {
                data.put(f, req.str(f));
            }
        }
        if (!data.getString("comPostalCode").matches("\\d{6}")) {
            throw Reply.fail(400, "邮编格式错误");
        }
        if (!data.getString("deptCode").matches("0[1-5]")) {
            throw Reply.fail(400, "企业类型有误");
        }
        receiver(req, data);
        data.put("intentions", intentions(req));
        data.put("attachments", attachments(req, c));
        JSONObject other = existing(data.getString("memberName"), data.getString("uniformSocialCreditCode"), c);
        if (other != null) {
            return joinOffer(other);
        }
        if (change && !"20".equals(c.getString("status"))) {
            // an effective or rejected-change company keeps its data until the change is approved
            JSONObject chg = new JSONObject(true);
            chg.put("memberChgId", store.nextId());
            chg.put("memberId", c.getLongValue("memberId"));
            chg.put("changeProcType", req.str("changType"));
            chg.put("changeType", req.str("changType"));
            chg.put("changeStatus", "10");
            chg.put("auditOpinion", "");
            chg.put("createDate", store.now());
            chg.putAll(data);
            chg.remove("intentions");
            chg.remove("attachments");
            chg.put("bizRelationIntentionSoList", data.getJSONArray("intentions"));
            chg.put("attachmentList", data.getJSONArray("attachments"));
            c.put("memberChgSo", chg);
            c.put("status", "30");
            return Reply.ok();
        }
        if (change) {
            // a rejected registration is sent again for review
            c.putAll(data);
            c.put("status", "10");
            c.remove("memberChgSo");
            return Reply.ok();
        }
        c = new JSONObject(true);
        long memberId = store.nextId();
        c.put("memberId", memberId);
        c.put("memberCode", String.valueOf(memberId));
        c.put("status", "10");
        c.put("buyerFlag", "1");
        c.put("sellerFlag", "0");
        c.putAll(data);
        c.put("createDate", store.now());
        store.table("companies").add(c);
        boolean first = store.activeMemberships(req.session.accountId).isEmpty();
        JSONObject m = new JSONObject(true);
        m.put("memberEmpId", store.nextId());
        m.put("memberId", memberId);
        m.put("empId", req.session.accountId);
        m.put("adminFlag", "1");
        m.put("status", "10");
        m.put("roleIds", new JSONArray(new ArrayList<Object>(Arrays.asList(adminRoleId()))));
        m.put("isLogin", first ? "1" : "0");
        m.put("createDate", store.now());
        store.table("memberEmps").add(m);
        return Reply.ok();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "参数格式有误");
        }
    }

    /** receiverNames / receiverCodes ("省,市,区") checked against the areas table and split. */
    private void receiver(Req req, JSONObject data) {
        String[] names = req.need("receiverNames").split(",");
        String[] codes = req.need("receiverCodes").split(",");
        if (names.length != 3 || codes.length != 3) {
            throw Reply.fail(400, "请选择收货地址");
        }
        AddressHandlers.checkArea(store, codes[0], names[0], codes[1], names[1], codes[2], names[2]);
        data.put("receiverProvinces", names[0]);
        data.put("receiverProvincesCode", codes[0]);
        data.put("receiverCities", names[1]);
        data.put("receiverCitiesCode", codes[1]);
        data.put("receiverRegions", names[2]);
        data.put("receiverRegionsCode", codes[2]);
        data.put("receiverId", req.str("receiverId") == null ? 0 : parseLong(req.str("receiverId")));
    }

    /** productIdList: JSON text (or array) of {prodnameId, prodnameName, cusRelationId?}. */
    private JSONArray intentions(Req req) {
        Object raw = req.body.get("productIdList");
        JSONArray list = raw instanceof JSONArray ? (JSONArray) raw
                : raw == null || raw.toString().trim().isEmpty() ? null : JSON.parseArray(raw.toString());
        if (list == null || list.isEmpty()) {
            throw Reply.fail(400, "请选择购买意向");
        }
        JSONArray out = new JSONArray();
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            JSONObject p = store.find("prodnames", "prodnameId", item.getString("prodnameId"));
            if (p == null) {
                throw Reply.fail(400, "品名不存在: " + item.getString("prodnameName"));
            }
            long rel = item.getLongValue("cusRelationId");
            out.add(intention(rel != 0 ? rel : store.nextId(), p));
        }
        return out;
    }

    /**
     * attachmentList: each attachFileId must be a file the caller uploaded or one the company (null
     * for a registration) already has; a registration needs 营业执照, 开票资料 and 入市协议.
     */
    private JSONArray attachments(Req req, JSONObject company) {
        List<String> had = new ArrayList<>();
        JSONArray old = company == null ? null : company.getJSONArray("attachments");
        if (old != null) {
            for (Object o : old) {
                had.add(((JSONObject) o).getString("attachFileId"));
            }
        }
        JSONArray list = req.body.getJSONArray("attachmentList");
        JSONArray out = new JSONArray();
        List<String> types = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                JSONObject a = (JSONObject) o;
                String id = a.getString("attachFileId");
                JSONObject upload = store.find("attachFiles", "attachFileId", id);
                if (upload == null || upload.getLongValue("accountId") != req.session.accountId
                        && !had.contains(id)) {
                    throw Reply.fail(400, "附件不存在，请重新上传");
                }
                String cerType = a.getString("cerType");
                if (!CER_TYPES.contains(cerType)) {
                    throw Reply.fail(400, "证件类型有误");
                }
                String validity = a.getString("validityPeriod");
                if (("10".equals(cerType) || "40".equals(cerType)) && (validity == null || validity.trim().isEmpty())) {
                    throw Reply.fail(400, a.getString("cerName") + "有效期不能为空");
                }
                JSONObject row = new JSONObject(true);
                row.put("attachFileId", id);
                row.put("certificateId", a.getLongValue("certificateId") != 0 ? a.getLongValue("certificateId") : store.nextId());
                row.put("cerType", cerType);
                row.put("cerName", a.getString("cerName"));
                row.put("docId", a.getString("docId"));
                row.put("fileKey", id);
                row.put("fileName", upload.getString("fileName"));
                row.put("validityPeriod", validity);
                row.put("notifyFrequency", a.getString("notifyFrequency"));
                row.put("version", a.getString("version"));
                out.add(row);
                types.add(cerType);
            }
        }
        if (company != null) {
            return out;
        }
        if (!types.contains("10")) {
            throw Reply.fail(400, "营业执照不能为空");
        }
        if (!types.contains("30")) {
            throw Reply.fail(400, "开票资料不能为空");
        }
        if (!types.contains("20")) {
            throw Reply.fail(400, "入市协议不能为空");
        }
        return out;
    }

    private long adminRoleId() {
        JSONObject role = store.find("roles", "roleCode", "BUYER_ADMIN");
        return role == null ? 0 : role.getLongValue("roleId");
    }

    private Reply addCompanyByEmp(Req req) {
        long memberId = req.qLong("memberId", 0);
        JSONObject c = store.company(memberId);
        if (c == null) {
            throw Reply.fail(400, "公司不存在");
        }
        JSONObject m = membership(req.session.accountId, memberId);
        if (m != null && "10".equals(m.getString("status"))) {
            throw Reply.fail(400, "您已是该公司的员工");
        }
        if (m != null && "30".equals(m.getString("status"))) {
            throw Reply.fail(400, "您已申请加入该公司，请等待管理员审核");
        }
        if (m == null) {
            m = new JSONObject(true);
            m.put("memberEmpId", store.nextId());
            m.put("memberId", memberId);
            m.put("empId", req.session.accountId);
            m.put("adminFlag", "0");
            m.put("isLogin", "0");
            m.put("roleIds", new JSONArray());
            m.put("createDate", store.now());
            store.table("memberEmps").add(m);
        }
        m.put("status", "30");
        return Reply.ok();
    }

    /** Product names (品名) for purchase intentions, grouped by their second-level category (groupId). */
    private Reply productName(Req req) {
        JSONArray out = new JSONArray();
        for (JSONObject p : store.table("prodnames")) {
            JSONObject group = store.find("shopTypes", "shopTypeId", p.get("groupId"));
            JSONObject o = new JSONObject(true);
            o.put("productNameId", p.getString("prodnameId"));
            o.put("productNameName", p.getString("prodnameName"));
            o.put("groupId", p.getString("groupId"));
            o.put("groupName", group == null ? null : group.getString("shopTypeName"));
            o.put("isYelo", p.getBooleanValue("isYelo"));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Business-registry lookup: the registered company whose name holds the keywords. */
    private Reply qiChacha(Req req) {
        String keywords = req.q("keywords");
        if (keywords == null || keywords.trim().isEmpty()) {
            throw Reply.fail(400, "公司名不能为空");
        }
        for (JSONObject row : store.table("bizRegistry")) {
            if (String.valueOf(row.getString("memberName")).contains(keywords.trim())) {
                return Reply.ok(row);
            }
        }
        throw Reply.fail(400, "未查询到该公司的工商信息");
    }

    private Reply uploadFile(Req req) {
        Req.Upload file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw Reply.fail(400, "请选择文件");
        }
        String cerType = req.str("cerType");
        if (!CER_TYPES.contains(cerType)) {
            throw Reply.fail(400, "证件类型有误");
        }
        String id = store.saveFile(file.fileName, file.contentType, file.bytes);
        JSONObject row = new JSONObject(true);
        row.put("attachFileId", id);
        row.put("docId", "");
        row.put("fileName", file.fileName);
        row.put("cerType", cerType);
        row.put("notifyFrequency", "");
        row.put("validityPeriod", "");
        row.put("accountId", req.session.accountId);
        store.table("attachFiles").add(row);
        JSONObject out = new JSONObject(true);
        out.putAll(row);
        out.remove("accountId");
        return Reply.ok(out);
    }

    private Reply downloadExample(Req req) {
        JSONObject sample = store.find("attachFiles", "cerType", "example");
        if (sample == null) {
            sample = new JSONObject(true);
            sample.put("attachFileId", store.saveFile("资质示例文件.pdf", "application/pdf", Reply.pdf(Collections.singletonList("Qualification sample"))));
            sample.put("cerType", "example");
            store.table("attachFiles").add(sample);
        }
        JSONObject o = new JSONObject(true);
        o.put("url", store.fileUrl(sample.getString("attachFileId")));
        return Reply.ok(o);
    }

    // ------------------------------------------------------------------ staff

    /** Membership of an account in a company (any status), or null. */
    private JSONObject membership(long accountId, long memberId) {
        for (JSONObject m : store.findAll("memberEmps", "empId", accountId)) {
            if (m.getLongValue("memberId") == memberId) {
                return m;
            }
        }
        return null;
    }

    /** The current company; the caller must be its administrator. */
    private long adminCompany(Req req) {
        long memberId = req.memberId();
        JSONObject m = store.activeMembership(req.session.accountId, memberId);
        if (m == null || !"1".equals(m.getString("adminFlag"))) {
            throw Reply.fail(400, "只有公司管理员可以管理员工");
        }
        return memberId;
    }

    /** The membership of empId in the caller's company. */
    private JSONObject member(Req req, long empId) {
        JSONObject m = membership(empId, adminCompany(req));
        if (m == null) {
            throw Reply.fail(400, "该员工不存在");
        }
        return m;
    }

    /** EmployeeListBean of a membership. */
    private JSONObject employee(JSONObject m) {
        JSONObject a = store.account(m.getLongValue("empId"));
        JSONObject o = accountView(a);
        o.put("memberEmpId", m.getLongValue("memberEmpId"));
        o.put("adminFlag", m.getString("adminFlag"));
        o.put("status", m.getString("status"));
        List<String> names = new ArrayList<>();
        JSONArray roleIds = m.getJSONArray("roleIds");
        if (roleIds != null) {
            for (Object id : roleIds) {
                JSONObject role = store.find("roles", "roleId", id);
                if (role != null) {
                    names.add(role.getString("roleName"));
                }
            }
        }
        o.put("roles", String.join(",", names));
        return o;
    }

    private static JSONObject accountView(JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("empId", a.getLongValue("accountId"));
        o.put("loginName", a.getString("loginName"));
        o.put("nickName", a.getString("nickName"));
        o.put("empName", a.getString("empName"));
        o.put("mobile", a.getString("mobile"));
        o.put("email", a.getString("email"));
        return o;
    }

    private Reply employeeList(Req req) {
        long memberId = adminCompany(req);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : store.findAll("memberEmps", "memberId", memberId)) {
            if (store.account(m.getLongValue("empId")) != null) {
                rows.add(employee(m));
            }
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private Reply employeeRoles(Req req) {
        long empId = req.qLong("empId", 0);
        JSONArray held = empId == 0 ? new JSONArray() : member(req, empId).getJSONArray("roleIds");
        JSONArray out = new JSONArray();
        for (JSONObject role : store.table("roles")) {
            JSONObject o = new JSONObject(true);
            o.put("roleId", role.getLongValue("roleId"));
            o.put("roleCode", role.getString("roleCode"));
            o.put("roleName", role.getString("roleName"));
            boolean has = false;
            if (held != null) {
                for (Object id : held) {
                    has |= Store.same(id, role.get("roleId"));
                }
            }
            o.put("aliveFlag", has ? "Y" : "N");
            out.add(o);
        }
        return Reply.ok(out);
    }

    private static String mobile(String value) {
        if (value == null || !value.trim().matches("1\\d{10}")) {
            throw Reply.fail(400, "手机号码格式错误");
        }
        return value.trim();
    }

    /**
     * 200 {data:{empId:0}} for a new number; 200 {data:employee} for an account in another company
     * the caller administers; 423 {message, data:employee} for any other account.
     */
    private Reply checkEmployee(Req req) {
        long memberId = adminCompany(req);
        String mobile = mobile(req.q("mobile"));
        JSONObject a = store.accountByMobile(mobile);
        JSONObject data;
        if (a == null) {
            data = new JSONObject(true);
            data.put("empId", 0);
            data.put("mobile", mobile);
        } else {
            long empId = a.getLongValue("accountId");
            JSONObject m = membership(empId, memberId);
            if (m != null && !"30".equals(m.getString("status"))) {
                throw Reply.fail(400, "该手机号已是本公司员工");
            }
            data = accountView(a);
            if (!managedByCaller(req, empId)) {
                return Reply.locked("该员工已存在于其他公司", data);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("data", data);
        return Reply.ok(o);
    }

    /** Whether the account works for a company where the caller is administrator. */
    private boolean managedByCaller(Req req, long empId) {
        for (JSONObject m : store.activeMemberships(empId)) {
            JSONObject mine = store.activeMembership(req.session.accountId, m.getLongValue("memberId"));
            if (mine != null && "1".equals(mine.getString("adminFlag"))) {
                return true;
            }
        }
        return false;
    }

    /** roleIds: at least one, all known. */
    private JSONArray roleIds(Req req) {
        JSONArray ids = req.body.getJSONArray("roleIds");
        if (ids == null || ids.isEmpty()) {
            throw Reply.fail(400, "至少选择一个员工角色");
        }
        JSONArray out = new JSONArray();
        for (Object id : ids) {
            if (store.find("roles", "roleId", id) == null) {
                throw Reply.fail(400, "角色不存在");
            }
            out.add(Long.parseLong(String.valueOf(id)));
        }
        return out;
    }

    /** Adds (or turns active) the account's membership in the company with these roles. */
    private void addMember(long memberId, long empId, JSONArray roleIds) {
        JSONObject m = membership(empId, memberId);
        if (m == null) {
            m = new JSONObject(true);
            m.put("memberEmpId", store.nextId());
            m.put("memberId", memberId);
            m.put("empId", empId);
            m.put("adminFlag", "0");
            m.put("isLogin", store.activeMemberships(empId).isEmpty() ? "1" : "0");
            m.put("createDate", store.now());
            store.table("memberEmps").add(m);
        }
        m.put("status", "10");
        m.put("roleIds", roleIds);
    }

    private Reply addUpdateEmployee(Req req) {
        long memberId = adminCompany(req);
        String mobile = mobile(req.str("mobile"));
        String nickName = req.need("nickName");
        String empName = req.need("empName");
        JSONObject sameMobile = store.accountByMobile(mobile);
        JSONObject sameName = store.find("accounts", "loginName", nickName);
        if (req.body.containsKey("empId")) {
            JSONObject a = store.account(member(req, req.body.getLongValue("empId")).getLongValue("empId"));
            if (sameMobile != null && sameMobile != a) {
                throw Reply.fail(400, "该手机号已被其他账号使用");
            }
            a.put("mobile", mobile);
            a.put("nickName", nickName);
            a.put("empName", empName);
            a.put("email", req.str("email"));
            return Reply.ok();
        }
        if (sameMobile != null) {
            throw Reply.fail(400, "该手机号已注册");
        }
        if (sameName != null) {
            throw Reply.fail(400, "该账户名已被使用");
        }
        String password = req.need("initPassword");
        JSONArray roleIds = roleIds(req);
        JSONObject a = new JSONObject(true);
        long accountId = store.nextId();
        a.put("accountId", accountId);
        a.put("mobile", mobile);
        a.put("password", password);
        a.put("loginName", nickName);
        a.put("nickName", nickName);
        a.put("empName", empName);
        a.put("email", req.str("email"));
        a.put("status", "10");
        a.put("createDate", store.now());
        store.table("accounts").add(a);
        addMember(memberId, accountId, roleIds);
        return Reply.ok();
    }

    private JSONObject inviteTarget(Req req, long memberId) {
        JSONObject a = store.account(req.body.getLongValue("empId"));
        if (a == null || !Store.same(a.getString("mobile"), req.str("mobile"))) {
            throw Reply.fail(400, "账号不存在");
        }
        JSONObject m = membership(a.getLongValue("accountId"), memberId);
        if (m != null && !"30".equals(m.getString("status"))) {
            throw Reply.fail(400, "该手机号已是本公司员工");
        }
        return a;
    }

    private Reply addAccountEmployee(Req req) {
        long memberId = adminCompany(req);
        JSONObject a = inviteTarget(req, memberId);
        if (!managedByCaller(req, a.getLongValue("accountId"))) {
            throw Reply.fail(400, "该员工不在您管理的公司中，请发送加入邀请");
        }
        addMember(memberId, a.getLongValue("accountId"), roleIds(req));
        return Reply.ok();
    }

    /** Sends the invitee a message that MessageAgree / MessageReject answer. */
    private Reply addOtherAccountEmployee(Req req) {
        long memberId = adminCompany(req);
        JSONObject a = inviteTarget(req, memberId);
        JSONArray roleIds = roleIds(req);
        StringBuilder ids = new StringBuilder();
        for (Object id : roleIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        JSONObject msg = new JSONObject(true);
        msg.put("containerId", store.nextId());
        msg.put("accountId", a.getLongValue("accountId"));
        msg.put("readStatus", 0);
        msg.put("msgTitle", "加入公司邀请");
        msg.put("msgContent", store.company(memberId).getString("memberName") + "邀请您加入该公司<br><tag memberId=\""
                + memberId + "\" userId=\"" + a.getLongValue("accountId") + "\" roleIds=\"[" + ids + "]\"/>");
        msg.put("templateCode", "EMP001");
        msg.put("templateType", "30");
        msg.put("templateName", "员工邀请");
        msg.put("createDate", store.now());
        msg.put("websiteId", 1);
        store.table("messages").add(msg);
        return Reply.ok();
    }

    /** status "10" approves a join request, "20" turns it down (the request is removed). */
    private Reply employeePassTurn(Req req) {
        JSONObject m = byMemberEmpId(req);
        if (!"30".equals(m.getString("status"))) {
            throw Reply.fail(400, "该申请已处理");
        }
        String status = req.need("status");
        if ("10".equals(status)) {
            m.put("status", "10");
            if (store.activeMemberships(m.getLongValue("empId")).size() == 1) {
                m.put("isLogin", "1");
            }
        } else if ("20".equals(status)) {
            store.table("memberEmps").remove(m);
        } else {
            throw Reply.fail(400, "状态有误");
        }
        return Reply.ok();
    }

    /** The membership named by memberEmpId (and empId) in the caller's company. */
    private JSONObject byMemberEmpId(Req req) {
        long memberId = adminCompany(req);
        JSONObject m = store.find("memberEmps", "memberEmpId", req.need("memberEmpId"));
        if (m == null || m.getLongValue("memberId") != memberId || !Store.same(m.get("empId"), req.need("empId"))) {
            throw Reply.fail(400, "该员工不存在");
        }
        return m;
    }

    private Reply employeeEnableDis(Req req) {
        JSONObject m = byMemberEmpId(req);
        String status = req.need("status");
        if (!"10".equals(status) && !"20".equals(status)) {
            throw Reply.fail(400, "状态有误");
        }
        if ("30".equals(m.getString("status"))) {
            throw Reply.fail(400, "该员工尚未通过审核");
        }
        if ("20".equals(status) && "1".equals(m.getString("adminFlag"))) {
            throw Reply.fail(400, "不能禁用管理员");
        }
        m.put("status", status);
        return Reply.ok();
    }

    /** Sets a new random password and sends it to the employee's mobile (printed, as the SMS codes are). */
    private Reply employeeResetPassWord(Req req) {
        JSONObject a = store.account(member(req, parseLong(req.need("empId"))).getLongValue("empId"));
        String password = "Wh" + String.format("%06d", random.nextInt(1000000));
        a.put("password", password);
        System.out.println("[stand-in server] SMS to " + a.getString("mobile") + ": 您的新密码为 " + password);
        return Reply.ok();
    }

    private Reply employeeAuthorize(Req req) {
        JSONObject m = member(req, parseLong(req.need("empId")));
        m.put("roleIds", roleIds(req));
        return Reply.ok();
    }
}
