/*
 * Holds one page of member company records: page counters and a list of Results. Each Results
 * entry holds registration, contact, receiver, invoice, bank and role data for one company. It
 * also carries a nested MemberChgSo change record, two attachment lists and business-intention
 * entries. All nested types implement Serializable, so they do not block Java serialization of the
 * outer object.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class CompanyInfo implements Serializable {

    /**
     * currentPage : 1
     * totalPage : 1
     * results : [{"operatorType":".00","adminFlag":"0","memberId":3617,"memberCode":"30000","memberName":"","deptCode":"1DDC","regType":"1","regAddress":".00","regProvinceCode":".00","regCityCode":".00","regRegionCode":".00","comPostalCode":".00","comMobile":".00","comEmail":".00","bizRelationIntentionSoList":[{"cusRelationId":null,"prodnameId":".00"}],"registrantId":null,"registerType":".00","auditFlag":null,"auditDate":null,"auditResult":".00","auditorId":null,"auditOpinion":".00","mainUserId":3601,"receiverNames":".00","receiverAddress":".00","receiverProvinces":".00","receiverProvincesCode":".00","receiverCities":".00","receiverCitiesCode":".00","receiverRegions":".00","receiverRegionsCode":".00","receiverMobile":".00","invoiceConName":".00","invoiceConMobile":".00","invoiceProvinceCode":".00","invoiceCityCode":".00","invoiceAddress":".00","judicialPerson":".00","recPerson":".00","conFax":".00","bankDepositCode":".00","bankAddress":".00","bankAccountno":".00","createDate":null,"createBy":null,"lastModiDate":"2019-10-029 15:41:06","lastModiId":null,"changeRemark":".00","status":"1","sellerFlag":"1","buyerFlag":"0","memberEmpId":13148,"nickName":"测试服务专员","empName":"测试服务专员","roles":".01,","roleIdList":".01","userMemberId":13033,"productIdList":".01","uniformSocialCreditCode":".01","memberChgId":null,"changeAuditDate":1569678854000,"changeAuditOpinion":".01","changeAuditResult":".01","isLogin":"0","thirdPartFlag":".01","memberChgSo":null,"attachmentSoList":[],"invoiceRegionCode":".01"},{"operatorType":".00","adminFlag":"0","memberId":3611,"memberCode":"20000","memberName":".00","deptCode":"1DEA","regType":".00","regAddress":".00","regProvinceCode":".00","regCityCode":".00","regRegionCode":".00","comPostalCode":".00","comMobile":".00","comEmail":".00","bizRelationIntentionSoList":[{"cusRelationId":null,"prodnameId":".00"}],"registrantId":null,"registerType":".00","auditFlag":null,"auditDate":null,"auditResult":".00","auditorId":null,"auditOpinion":".00","mainUserId":3592,"receiverNames":".00","receiverAddress":".00","receiverProvinces":".00","receiverProvincesCode":".00","receiverCities":".00","receiverCitiesCode":".00","receiverRegions":".00","receiverRegionsCode":".00","receiverMobile":".00","invoiceConName":".00","invoiceConMobile":".00","invoiceProvinceCode":".00","invoiceCityCode":".00","invoiceAddress":".00","judicialPerson":".00","recPerson":".00","conFax":".00","bankDepositCode":".00","bankAddress":".00","bankAccountno":".00","createDate":null,"createBy":null,"lastModiDate":"2019-10-018 16:41:55","lastModiId":null,"changeRemark":".00","status":"1","sellerFlag":"0","buyerFlag":"1","memberEmpId":13103,"nickName":"二次测试","empName":"二次测试","roles":".01,","roleIdList":".01","userMemberId":12981,"productIdList":".01","uniformSocialCreditCode":".01","memberChgId":null,"changeAuditDate":1571698267000,"changeAuditOpinion":".01","changeAuditResult":".01","isLogin":"0","thirdPartFlag":".01","memberChgSo":null,"attachmentSoList":[],"invoiceRegionCode":".01"}]
     */

    public int currentPage;
    public int totalPage;
    /**
     * Holds only the entries of currentPage; totalPage gives the number of pages in all.
     */
    public List<Results> results;

    /**
     * One company entry. Most fields are Strings even where the sample shows numeric-looking
     * values, so codes and flags keep their exact text.
     */
    public static class Results implements Serializable{
        /**
         * operatorType : .00
         * adminFlag : 0
         * memberId : 3617
         * memberCode : 30000
         * memberName :
         * deptCode : 1DDC
         * regType : 1
         * regAddress : .00
         * comPostalCode : .00
         * comMobile : .00
         * comEmail : .00
         * bizRelationIntentionSoList : [{"cusRelationId":null,"prodnameId":".00"}]
         * registerType : .00
         * mainUserId : 3601
         * receiverNames : .00
         * receiverAddress : .00
         * receiverProvinces : .00
         * receiverProvincesCode : .00
         * receiverCities : .00
         * receiverCitiesCode : .00
         * receiverRegions : .00
         * receiverRegionsCode : .00
         * receiverMobile : .00
         * invoiceConName : .00
         * invoiceConMobile : .00
         * invoiceProvinceCode : .00
         * invoiceCityCode : .00
         * invoiceAddress : .00
         * judicialPerson : .00
         * recPerson : .00
         * conFax : .00
         * bankAddress : .00
         * bankAccountno : .00
         * createDate : null
         * status : 1
         * sellerFlag : 1
         * buyerFlag : 0
         * memberEmpId : 13148
         * userMemberId : 13033
         * productIdList : .01
         * uniformSocialCreditCode : .01
         * memberChgId : null
         * isLogin : 0
         * thirdPartFlag : .01
         * memberChgSo : null
         * attachmentSoList : []
         */

        public String operatorType;
        /**
         * Flags such as adminFlag, sellerFlag and buyerFlag are text like "0" or "1", so compare
         * them with equals rather than ==.
         */
        public String adminFlag;
        public int memberId;
        public String memberCode;
        public String memberName;
        public String deptCode;
        public String regType;
        /**
         * regAddress is free text. The separate reg*Code and reg*Name fields exist only in
         * MemberChgSo, not in this class.
         */
        public String regAddress;
        public String comPostalCode;
        public String comMobile;
        public String comEmail;
        public String registerType;
        public int mainUserId;
        public String receiverNames;
        public String receiverAddress;
        public String receiverProvinces;
        /**
         * Each receiver location comes as a name field and a separate code field, and this class
         * does not keep the two in step.
         */
        public String receiverProvincesCode;
        public String receiverCities;
        public String receiverCitiesCode;
        public String receiverRegions;
        public String receiverRegionsCode;
        public String receiverMobile;
        /**
         * Receiver fields from here to receiverAreaName do not appear in the sample; if never set,
         * receiverId stays 0 and the Strings stay null.
         */
        public int receiverId;
        public String receiverName;
        public String receiverUserName;
        public String receiverCodes;
        public String receiverAreaCode;
        public String receiverAreaName;
        /**
         * Invoice contact and location fields. Only province and city codes are here, while
         * MemberChgSo also carries the region code and the matching names.
         */
        public String invoiceConName;
        public String invoiceConMobile;
        public String invoiceProvinceCode;
        public String invoiceCityCode;
        public String invoiceAddress;
        public String judicialPerson;
        public String recPerson;
        public String conFax;
        public String conName;
        public String conMobile;
        public String bankAddress;
        /**
         * Bank details are all text, so an account number keeps any leading zeros.
         */
        public String bankAccountno;
        public String bankDeposit;
        /**
         * createDate is a String, so it keeps whatever format it arrives in; the sample shows
         * null.
         */
        public String createDate;
        public String status;
        public String sellerFlag;
        public String buyerFlag;
        public int memberEmpId;
        public int userMemberId;
        public String productIdList;
        public String uniformSocialCreditCode;
        /**
         * The sample carries null here, which an int cannot hold; an unassigned int field keeps
         * Java's default of 0.
         */
        public int memberChgId;
        public String changeStatus;
        /**
         * isLogin is an int here but a String in MemberChgSo, so copying between them needs a
         * conversion.
         */
        public int isLogin;
        public String thirdPartFlag;
        /**
         * A nested change record. The sample has null here, so check it before reading its fields.
         */
        public MemberChgSo memberChgSo;
        /**
         * attachmentList and attachmentSoList are independent fields of the same element type; the
         * sample fills only attachmentSoList.
         */
        public List<AttachmentSo> attachmentList;
        public List<AttachmentSo> attachmentSoList;
        public List<BizRelationIntentionSoList> bizRelationIntentionSoList;

    }
    /**
     * One business-intention entry: a relation id and a product name id with its name.
     */
    public static class BizRelationIntentionSoList implements Serializable {
        /**
         * The sample entries carry null here, which an int cannot hold; left unassigned, it stays
         * 0.
         */
        public int cusRelationId;
        public String prodnameId;
        public String prodnameName;
    }

    /**
     * A full company change record with registration, bank, contact and invoice data, each
     * location given as a code-and-name pair. Creation, update and deletion fields follow, then
     * several audit blocks.
     */
    public static class MemberChgSo implements Serializable{
        /**
         * Identifies this change. The enclosing Results also has its own memberChgId, and the two
         * are separate fields.
         */
        public int memberChgId;
        public String changeType;
        public String changeStatus;
        public String changeProcType;
        public String memberCode;
        public int memberId;
        public String memberName;
        public String memberNameShort;
        public String deptCode;
        public String regType;
        public String uniformSocialCreditCode;
        public String regAddress;
        public String regProvinceCode;
        public String regProvinceName;
        public String regCityCode;
        public String regCityName;
        public String regRegionCode;
        public String regRegionName;
        public String comPostalCode;
        public String comMobile;
        public String comEmail;
        public String bankDeposit;
        public String bankAddress;
        public String bankAccountno;
        public String sellerFlag;
        public String buyerFlag;
        public String thirdPartFlag;
        public String status;
        /**
         * The bank location is given as province, city and region code-and-name pairs, next to
         * bankDepositCode.
         */
        public String bankDepositCode;
        public String bankProvinceCode;
        public String bankProvinceName;
        public String bankCityCode;
        public String bankCityName;
        public String bankRegionCode;
        public String bankRegionName;
        public String langVer;
        public String isLogin;
        public String conName;
        public String conMobile;
        public String judicialPerson;
        public String conCertNo;
        public String conFax;
        public String conEmail;
        public String invoiceConName;
        public String invoiceConMobile;
        public String invoiceProvinceCode;
        public String invoiceProvinceName;
        public String invoiceCityCode;
        public String invoiceCityName;
        public String invoiceRegionCode;
        public String invoiceRegionName;
        public String invoiceAddress;
        /**
         * User references are ints, while every date in this class is a String kept as received.
         */
        public int createUser;
        public String createDate;
        public int updateUser;
        public String updateDate;
        public int deleteUser;
        public String deleteDate;
        public String aliveFlag;
        public String changeRemark;
        /**
         * Three separate audit groups follow: mdm*, change* and plain audit*. Each has its own
         * result, auditor or date, and opinion, and none is derived from another here.
         */
        public String mdmAuditResult;
        public String mdmAuditor;
        public String mdmAuditDate;
        public String mdmAuditOpinion;
        public String changeContent;
        public String companyNameEn;
        public String changeAuditor;
        public String changeAuditDate;
        public String changeAuditOpinion;
        public String changeAuditResult;
        public String auditor;
        public String auditDate;
        public String auditOpinion;
        public String auditResult;
        public int mainUserId;
        public String changeDate;
        public String orderField;
    }

    /**
     * Metadata for one attached file or certificate; only certificateId is numeric (long), and
     * every other field is text.
     */
    public static class AttachmentSo implements Serializable{
        public String attachFileId;
        public String cerName;
        public String cerType;
        public long certificateId;
        public String docId;
        public String fileKey;
        public String fileName;
        public String filePath;
        public String notifyFrequency;
        public String validityPeriod;
        public String version;
    }
}
