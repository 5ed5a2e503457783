/*
 * Builds the full request URL for each server endpoint the app calls. getBaseUrl reads the server
 * address afresh on every call, so a newly saved address applies to the next URL built. url()
 * appends "app/" and the endpoint name, then turns its trailing arguments into an encoded query
 * string. Those arguments are either name/value pairs or the non-null fields of a value object.
 * The public getters each fix one endpoint name and pass their arguments on, named like their Java
 * parameters, or pass a value object; nothing is kept between calls.
 */
package com.garvitor.utils;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.bean.ToBuyCheckBean;
import com.garvitor.vo.LogisticsListVo;
import com.garvitor.vo.OrderListVo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

/**
 * Addresses of the server calls. Every call is base + "app/" + name; arguments travel as query
 * parameters named like the Java parameters (a value object contributes its non-null fields).
 */
public class OnlineService {

    /** Saved server address (ConstantUtils.REQUEST_ADDRESS) or the built-in one, always ending with "/". */
    public static String getBaseUrl() {
        // getStringValue gives "" for a missing key rather than null, so it is the blank check
        // below that falls back to the built-in address.
        String base = SharedPreferencesUtils.getStringValue(ConstantUtils.REQUEST_ADDRESS);
        if (base == null || base.trim().length() == 0) {
            // A saved address that is empty or only whitespace counts as unset, and the string
            // resource base_url is used instead.
            base = App.getContext().getString(R.string.base_url);
        }
        // Trimming comes before the slash check. Otherwise a saved "host/api " would end in a
        // space and get its "/" after that space.
        base = base.trim();
        // Example: "  host/api " trims to "host/api" and "host/api/" is returned, while
        // "host/api/" comes back unchanged. Callers can then append "app/" without a doubled or
        // missing slash.
        return base.endsWith("/") ? base : base + "/";
    }

    /** base + "app/" + name, then "?k=v&..." from name/value pairs; a value object adds its fields; nulls are left out. */
    private static String url(String name, Object... params) {
        // The result is getBaseUrl() + "app/" + name, and the query is appended below only if some
        // argument yields a non-null value.
        StringBuilder sb = new StringBuilder(getBaseUrl()).append("app/").append(name);
        // sep starts as '?' and turns to '&' only after a parameter is actually written. Leading
        // null values therefore never leave "?&", and with no written parameter the URL has no
        // query at all.
        char sep = '?';
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // A String counts as a parameter name only when another element follows it, and ++i
            // consumes that element as its value. Arguments must therefore come strictly as name,
            // value, name, value. Example: ("cate1", null, "cate2", "x", "page", 2) writes
            // "?cate2=x&page=2". The null value drops its name too, and the int is boxed, so it is
            // never null.
            if (p instanceof String && i + 1 < params.length) {
                Object value = params[++i];
                if (value != null) {
                    // Names are appended as given, and only values go through encode. A keyword "a
                    // b" is therefore sent as "a+b".
                    sb.append(sep).append(p).append('=').append(encode(String.valueOf(value)));
                    sep = '&';
                }
            } else if (p != null) {
                // Any other non-null argument is read as a value object. Each field declared in
                // its own class, not inherited ones, becomes name=value under the field's Java
                // name, so renaming a field renames the query parameter. Primitive fields are
                // boxed and always appear, e.g. an int page of 0 gives "page=0". A null object
                // argument adds nothing.
                for (Field f : p.getClass().getDeclaredFields()) {
                    // Static fields, such as constants, and compiler-added synthetic fields do not
                    // hold per-request data, so they are not sent.
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                        continue;
                    }
                    try {
                        // setAccessible lets private fields be read without getters on the value
                        // class.
                        f.setAccessible(true);
                        Object value = f.get(p);
                        if (value != null) {
                            sb.append(sep).append(f.getName()).append('=').append(encode(String.valueOf(value)));
                            sep = '&';
                        }
                    } catch (IllegalAccessException e) {
                        // Wrapped in an unchecked exception so that none of the getters has to
                        // declare a checked one.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Converts one value to application/x-www-form-urlencoded form.
     */
    private static String encode(String value) {
        try {
            // Letters, digits and . - * _ stay as they are and a space becomes "+". Every other
            // character becomes %XX for each byte of its UTF-8 form.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run. It exists only to satisfy the checked exception.
            throw new IllegalStateException(e);
        }
    }

    // Auth & account
    public static String getVerifyCodeUrl() { return url("VerifyCode"); }
    public static String getVersionUrl() { return url("Version"); }
    public static String getPwdLoginUrl() { return url("PwdLogin"); }
    public static String getVerifyCodeLoginUrl() { return url("VerifyCodeLogin"); }
    public static String getRegisterUrl() { return url("Register"); }
    public static String getPwdForgetUrl() { return url("PwdForget"); }
    public static String getPwdModifyUrl() { return url("PwdModify"); }
    public static String getMobileModifyUrl() { return url("MobileModify"); }
    public static String getWxLoginUrl() { return url("WxLogin"); }
    public static String getWxMobileBindUrl() { return url("WxMobileBind"); }
    public static String getCurrentUserInfoUrl() { return url("CurrentUserInfo"); }
    /**
     * memberId is a String, so a null id gives the bare ".../app/ChangeMember" with no query.
     */
    public static String getChangeMemberUrl(String memberId) { return url("ChangeMember", "memberId", memberId); }
    public static String getUserModifyUrl() { return url("UserModify"); }
    public static String getUploadUserIconUrl() { return url("UploadUserIcon"); }
    public static String getDeleteRoleUrl() { return url("DeleteRole"); }

    /** WeChat OAuth: code -> access token and openid. */
    public static String getWxAccessTokenUrl(String code) {
        // Built directly instead of through url(). No "app/" segment is added, and the code and
        // the two constants are inserted without URL encoding.
        return getBaseUrl() + "sns/oauth2/access_token?appid=" + ConstantUtils.APP_ID + "&secret="
                + ConstantUtils.APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
    }

    // Home, content, messages
    public static String getHomeListUrl(int type) { return url("HomeList", "type", type); }
    /**
     * Example: getNewListUrl("1", 2, null) gives base + "app/NewList?type=1&page=2", because a
     * null columnCode is left out.
     */
    public static String getNewListUrl(String type, int page, String columnCode) { return url("NewList", "type", type, "page", page, "columnCode", columnCode); }
    public static String getNewCateUrl(int type) { return url("NewCate", "type", type); }
    public static String getNewDetailUrl(long id) { return url("NewDetail", "id", id); }
    public static String getHelpUrl(String code) { return url("Help", "code", code); }
    public static String getFeedBackAddUrl() { return url("FeedBackAdd"); }
    public static String getMessageListUrl(int page) { return url("MessageList", "page", page); }
    public static String getMessageReadedUrl() { return url("MessageReaded"); }
    public static String getMessageAllReadUrl() { return url("MessageAllRead"); }
    public static String getMessageAgreeUrl() { return url("MessageAgree"); }
    public static String getMessageRejectUrl() { return url("MessageReject"); }

    // Trade
    public static String getProductCateUrl() { return url("ProductCate"); }
    public static String getProductNameUrl() { return url("ProductName"); }
    /**
     * The categories and keywords are optional Strings that are dropped when null, while page is
     * always sent. An empty String is not null, so it is still sent, as "keywords=".
     */
    public static String getProductListUrl(String cate1, String cate2, String keywords, int page) { return url("ProductList", "cate1", cate1, "cate2", cate2, "keywords", keywords, "page", page); }
    public static String getProductDetailUrl(long spuId) { return url("ProductDetail", "spuId", spuId); }
    /**
     * fileName passes through encode, so a name with spaces or non-ASCII letters is sent as "+"
     * and %XX sequences.
     */
    public static String getProductFileUrl(String fileKey, String fileName) { return url("ProductFile", "fileKey", fileKey, "fileName", fileName); }
    public static String getBuyHistoryUrl() { return url("BuyHistory"); }
    public static String getPriceByOrderTypeUrl(long spuId, String orderTypeId) { return url("PriceByOrderType", "spuId", spuId, "orderTypeId", orderTypeId); }
    /**
     * spuId is always written, and each of the three String filters is written only when non-null,
     * in the order given here.
     */
    public static String getWareListByPackTypeUrl(long spuId, String orderTypeId, String skuId, String packageName) { return url("WareListByPackType", "spuId", spuId, "orderTypeId", orderTypeId, "skuId", skuId, "packageName", packageName); }
    public static String getPriceBySendWareUrl(long spuId, String orderTypeId, String sendTypeId, String warehouseId) { return url("PriceBySendWare", "spuId", spuId, "orderTypeId", orderTypeId, "sendTypeId", sendTypeId, "warehouseId", warehouseId); }
    public static String getPriceByPayTypeUrl(long spuId, String payTypeId) { return url("PriceByPayType", "spuId", spuId, "payTypeId", payTypeId); }
    public static String getCheckToBuyUrl() { return url("CheckToBuy"); }
    public static String getCartAddUrl() { return url("CartAdd"); }
    public static String getCartListUrl() { return url("CartList"); }
    public static String getCartUpdateUrl() { return url("CartUpdate"); }
    public static String getCartDeleteUrl() { return url("CartDelete"); }
    public static String getCartBalanceCheckUrl() { return url("CartBalanceCheck"); }
    public static String getConfirmDataFromCartUrl(String ids) { return url("ConfirmDataFromCart", "ids", ids); }
    /**
     * The bean's declared non-null fields become the query. A null bean gives the bare endpoint
     * URL.
     */
    public static String getConfirmDataFromToBuyUrl(ToBuyCheckBean bean) { return url("ConfirmDataFromToBuy", bean); }
    public static String getOrderCreateByCartUrl() { return url("OrderCreateByCart"); }
    public static String getOrderCreateByToBuyUrl() { return url("OrderCreateByToBuy"); }

    // PK (auctions)
    public static String getPkProductsUrl(int page, int status, String keywords) { return url("PkProducts", "page", page, "status", status, "keywords", keywords); }
    public static String getAuActionURLUrl() { return url("AuActionURL"); }
    public static String getAddDepositUrl() { return url("AddDeposit"); }
    public static String getPkDetailUrl(long auId) { return url("PkDetail", "auId", auId); }
    public static String getAuActionUrl(long auId) { return url("AuAction", "auId", auId); }
    public static String getAuActionOfferRecordUrl(long auId) { return url("AuActionOfferRecord", "auId", auId); }
    public static String getPkAddDiscussUrl() { return url("PkAddDiscuss"); }
    public static String getParticipatingUrl() { return url("Participating"); }

    // Orders
    public static String getOrderListCountUrl(String transType, String startDate, String endDate, String keywords) { return url("OrderListCount", "transType", transType, "startDate", startDate, "endDate", endDate, "keywords", keywords); }
    /**
     * OrderListVo supplies the filters by its field names, so its non-null fields are the only
     * parameters sent.
     */
    public static String getOrderListUrl(OrderListVo vo) { return url("OrderList", vo); }
    public static String getOrderDetailUrl(long orderId) { return url("OrderDetail", "orderId", orderId); }
    public static String getOrderDispatchListUrl(String orderCode) { return url("OrderDispatchList", "orderCode", orderCode); }
    public static String getOrderCloseUrl() { return url("OrderClose"); }
    public static String getPKOrderPriceLockUrl() { return url("PKOrderPriceLock"); }
    public static String getUploadBuyerPdfUrl() { return url("UploadBuyerPdf"); }
    public static String getOrderDelayNumsUrl(long orderId) { return url("OrderDelayNums", "orderId", orderId); }
    public static String getOrderDelayUrl() { return url("OrderDelay"); }

    // Delivery application
    public static String getArriveDateValidity() { return url("ArriveDateValidity"); }
    public static String getApplyDeliverInfoUrl(long orderDetailId) { return url("ApplyDeliverInfo", "orderDetailId", orderDetailId); }
    /**
     * page is always sent, while keywords and sendType are left out when null.
     */
    public static String getApplyDeliverOrderListUrl(int page, String keywords, String sendType) { return url("ApplyDeliverOrderList", "page", page, "keywords", keywords, "sendType", sendType); }
    public static String getSelectWareListBySkuSendUrl() { return url("SelectWareListBySkuSend"); }
    public static String getSelectPriceByWareAddressUrl() { return url("SelectPriceByWareAddress"); }
    public static String getDriverListUrl(int type) { return url("DriverList", "type", type); }
    public static String getDeliverApplyAddUrl() { return url("DeliverApplyAdd"); }

    // Logistics
    public static String getDeliverListCountUrl(String sendType, String startDate, String endDate, String keywords) { return url("DeliverListCount", "sendType", sendType, "startDate", startDate, "endDate", endDate, "keywords", keywords); }
    /**
     * The same reflection path is used for DispatchList. Both endpoints receive parameters named
     * after the fields of LogisticsListVo.
     */
    public static String getDeliverListUrl(LogisticsListVo vo) { return url("DeliverList", vo); }
    public static String getDeliverApplyDetailUrl(long deliveryApplyId) { return url("DeliverApplyDetail", "deliveryApplyId", deliveryApplyId); }
    public static String getDeliverApplyCancelUrl(long deliveryApplyId) { return url("DeliverApplyCancel", "deliveryApplyId", deliveryApplyId); }
    /**
     * The three count getters put their four String filters into the query in the same way. Each
     * filter is present only when non-null.
     */
    public static String getDispatchListCountUrl(String sendType, String startDate, String endDate, String keywords) { return url("DispatchListCount", "sendType", sendType, "startDate", startDate, "endDate", endDate, "keywords", keywords); }
    public static String getDispatchListUrl(LogisticsListVo vo) { return url("DispatchList", vo); }
    public static String getDispatchDetailUrl(long dispatchId) { return url("DispatchDetail", "dispatchId", dispatchId); }
    public static String getDispatchApplyCancelUrl() { return url("DispatchApplyCancel"); }
    public static String getRefreshXyUrl() { return url("RefreshXy"); }
    public static String getDispatchReceiptUrl() { return url("DispatchReceipt"); }
    public static String getDeliverApplyCarModifyUrl() { return url("DeliverApplyCarModify"); }
    public static String getQueryDispatchStatusUrl(long dispatchId) { return url("QueryDispatchStatus", "dispatchId", dispatchId); }

    // Company
    public static String getCompanyListUrl(int page) { return url("CompanyList", "page", page); }
    /**
     * CompanyDetail and AddCompanyByEmp both send the id as memberId. A null id gives a URL
     * without a query.
     */
    public static String getCompanyDetailUrl(String memberId) { return url("CompanyDetail", "memberId", memberId); }
    public static String getCompanySetLoginUrl() { return url("CompanySetLogin"); }
    public static String getCompanyRegisterUrl() { return url("CompanyRegister"); }
    public static String getAddCompanyCheckUrl() { return url("AddCompanyCheck"); }
    public static String getAddCompanyByEmpUrl(String memberId) { return url("AddCompanyByEmp", "memberId", memberId); }
    /**
     * keywords is encoded, so company names in any script reach the server as %XX sequences of
     * their UTF-8 bytes.
     */
    public static String getQiChachaUrl(String keywords) { return url("QiChacha", "keywords", keywords); }
    public static String getUploadFileUrl() { return url("UploadFile"); }
    public static String getDownloadExampleUrl() { return url("DownloadExample"); }
    public static String getDownloadAgreementUrl() { return url("DownloadAgreement"); }
    public static String getDownloadLeJuAgreementUrl() { return url("DownloadLeJuAgreement"); }

    // Staff
    public static String getEmployeeListUrl(int page) { return url("EmployeeList", "page", page); }
    public static String getEmployeeRolesUrl(long empId) { return url("EmployeeRoles", "empId", empId); }
    /**
     * The mobile number is sent as given. The format check in StringUtils is not applied here.
     */
    public static String getCheckEmployeeUrl(String mobile) { return url("CheckEmployee", "mobile", mobile); }
    public static String getAddUpdateEmployeeUrl() { return url("AddUpdateEmployee"); }
    public static String getAddAccountEmployeeUrl() { return url("AddAccountEmployee"); }
    public static String getAddOtherAccountEmployeeUrl() { return url("AddOtherAccountEmployee"); }
    public static String getEmployeeDetailUrl(long empId) { return url("EmployeeDetail", "empId", empId); }
    public static String getEmployeePassTurnUrl() { return url("EmployeePassTurn"); }
    public static String getEmployeeEnableDisUrl() { return url("EmployeeEnableDis"); }
    public static String getEmployeeResetPassWordUrl() { return url("EmployeeResetPassWord"); }
    public static String getEmployeeAuthorizeUrl() { return url("EmployeeAuthorize"); }

    // Addresses and areas
    public static String getListAddressUrl(String keywords, int page) { return url("ListAddress", "keywords", keywords, "page", page); }
    public static String getAddAddressUrl() { return url("AddAddress"); }
    public static String getUpdateAddressUrl(long id) { return url("UpdateAddress", "id", id); }
    public static String getDeleteAddressUrl(long id) { return url("DeleteAddress", "id", id); }
    public static String getSetDefaultAddressUrl() { return url("SetDefaultAddress"); }
    public static String getDefaultAddressUrl() { return url("DefaultAddress"); }
    public static String getDetailAddressUrl(long addressId) { return url("DetailAddress", "addressId", addressId); }
    /**
     * parentId is an int and always written, even when it is 0.
     */
    public static String getAreaListUrl(int parentId) { return url("AreaList", "parentId", parentId); }

    // Vehicles
    public static String getCarListUrl(int page, String carStatus, String wareScope, String keywords) { return url("CarList", "page", page, "carStatus", carStatus, "wareScope", wareScope, "keywords", keywords); }
    public static String getCarDetailUrl(long carBuyerId) { return url("CarDetail", "carBuyerId", carBuyerId); }
    public static String getAddCarUrl() { return url("AddCar"); }
    public static String getCarUpdateUrl() { return url("CarUpdate"); }
    public static String getCarDeleteUrl(long carBuyerId) { return url("CarDelete", "carBuyerId", carBuyerId); }
    public static String getCarUploadImgUrl() { return url("CarUploadImg"); }
    public static String getTractorAttributesUrl() { return url("TractorAttributes"); }
    public static String getTrailerAttributesUrl() { return url("TrailerAttributes"); }
    public static String getVisibleCarListUrl() { return url("VisibleCarList"); }

    // Funds
    public static String getFinanceInfoUrl() { return url("FinanceInfo"); }
    public static String getFinanceMarginUrl() { return url("FinanceMargin"); }
    /**
     * A null status leaves out the status filter, while page is always sent.
     */
    public static String getFinanceMarginListUrl(int page, String status) { return url("FinanceMarginList", "page", page, "status", status); }
    public static String getFinanceMarginInUrl() { return url("FinanceMarginIn"); }
    public static String getFinanceMarginOutUrl() { return url("FinanceMarginOut"); }
    public static String getFinanceCompensationListUrl() { return url("FinanceCompensationList"); }
    public static String getSellCompList() { return url("SellCompList"); }
    public static String getCompFinanceInfo() { return url("CompFinanceInfo"); }

    // Invoices
    public static String getInvoiceListUrl(int page, String sendingState, String keywords, String startDate, String endDate) { return url("InvoiceList", "page", page, "sendingState", sendingState, "keywords", keywords, "startDate", startDate, "endDate", endDate); }
    /**
     * expressNum is a String, so a null number gives the bare InvoiceExpress URL.
     */
    public static String getInvoiceExpressUrl(String expressNum) { return url("InvoiceExpress", "expressNum", expressNum); }

    // Refunds
    public static String getRefundListUrl(int page, String startDate, String endDate, String status) { return url("RefundList", "page", page, "startDate", startDate, "endDate", endDate, "status", status); }
    public static String getRefundDataUrl() { return url("RefundData"); }
    public static String getRefundAddUrl() { return url("RefundAdd"); }
    public static String getRefundDetailUrl(long refundId) { return url("RefundDetail", "refundId", refundId); }
    public static String getRefundUpdateUrl() { return url("RefundUpdate"); }

    // Other
    public static String getSalesmanListUrl() { return url("SalesmanList"); }
    /**
     * The date Strings are sent as given after encoding, so a space between date and time becomes
     * "+".
     */
    public static String getPlanListUrl(int page, String orderType, String keywords, String startDate, String endDate) { return url("PlanList", "page", page, "orderType", orderType, "keywords", keywords, "startDate", startDate, "endDate", endDate); }
    public static String getLimsSkuListUrl() { return url("LimsSkuList"); }
    /**
     * skuId is always written. batch is dropped when it is null.
     */
    public static String getLimsQueryUrl(long skuId, String batch) { return url("LimsQuery", "skuId", skuId, "batch", batch); }
    public static String getLimsDownUrl() { return url("LimsDown"); }
}
