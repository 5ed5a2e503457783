/*
 * Serializable account record holding login, member and profile fields plus a nested list of
 * CompanyInfo entries, each a member id, a name and an isLogin string. Both classes override
 * toString to print their fields, and the outer one prints the company list through each entry's
 * own toString.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
    public boolean buyer;
    /**
     * accountId and memberId are int here, while CompanyInfo.memberId is long.
     */
    public int accountId;
    public boolean seller;
    public long customerId;
    public String userName;
    public String customerName;
    public String loginName;
    public String mobile;
    public int memberId;
    public String token;
    public String memberName;
    public String memberCode;
    public String openid;
    public String avatar;
    public String nickName;
    public boolean companyListFlag;
    public List<CompanyInfo> companyList;

    public static class CompanyInfo implements Serializable {
        public String isLogin;
        public long memberId;
        public String memberName;

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null one prints as 'null'.
            return "CompanyInfo{" +
                    "isLogin='" + isLogin + '\'' +
                    ", memberId=" + memberId +
                    ", memberName='" + memberName + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints every field except avatar, in alphabetical order; companyList goes through
        // List.toString, which calls CompanyInfo.toString per entry, or prints null when the list
        // is unset.
        return "UserInfo{" +
                "accountId=" + accountId +
                ", buyer=" + buyer +
                ", companyList=" + companyList +
                ", companyListFlag=" + companyListFlag +
                ", customerId=" + customerId +
                ", customerName='" + customerName + '\'' +
                ", loginName='" + loginName + '\'' +
                ", memberCode='" + memberCode + '\'' +
                ", memberId=" + memberId +
                ", memberName='" + memberName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", openid='" + openid + '\'' +
                ", seller=" + seller +
                ", token='" + token + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
