package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 申请退款原生传递实体
 */
public class RefundApplyBean implements Serializable {
    public long companyId;  //	Long	是	当前用户所在公司ID
    public String companyName;  //	Sting	是	当前用户所在公司名称
    public long userId;  //	Long	是	当前登录用户ID
    public String userName;  //	Sting	是	登录用户名
    public String userMobile;  //	Sting	是	登录用户手机号
    public String buyerBank;  //	Sting	是	开户行
    public String buyerBankAccount;  //	Sting	是	银行账号
    public BigDecimal amount;  //	Decimal	是	最大申请金额
    /**
     * Salesmen the user can pick from for the refund; either field may be absent.
     */
    public ArrayList<SalesmenInfo> salemenList;  //	业务员列表

    public static class SalesmenInfo implements Serializable {
        public long salesmanId;  //	Long	否	业务员ID
        public String salesmanName;  //	Sting	否	业务员姓名
    }
}
