/*
 * Holds one dispatch record: codes, unit and status text, escort and driver identity and contacts,
 * vehicle codes, and dispatched and real weights. It also carries status strings from several
 * systems and a nested deliverDetailSo that links the delivery application to its plan entries.
 * Dates are Strings kept as received.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DispatchListBean implements Serializable {

    /**
     * dispatchId : 5
     * dispatchCode : TES1234
     * deliveryPlanId : 33
     * orderCode : 2011201540106411
     * unitId : 09
     * unitName : 01
     * status : 码单录入
     * escortName : 收货人
     * driverName : 测试123
     * tractorCode : 测试
     * trailerCode : 测试
     * dispatchWeight : 0
     * realWeight : 0
     * url : null
     * lmsStatus : null
     * creditStatus : null
     * sapStatus : null
     * deliverDetailSo : {"apply":{"deliveryApplyId":"33","deliveryApplyCode":"ONV2011211957401678","orderType":"现货","sendType":"送货上门","thirdPartFlag":".01"},"deliveryPlanDispatchList":[{"deliveryPlanId":169,"deliveryPlanDetailId":85,"deliveryDate":"2020-11-23","arrivalDate":"2020-11-24"}]}
     * isVehiclelock : 车锁否在这里
     * remark : 请充满点电
     * settleStatus : 结算
     * arrivalDate : 2020-11-24
     * deliveryDate : 2020-11-23
     * createDate : 2020-11-20
     * updateDate : 2020-11-20
     * deliverySapCode :
     * deductionAmounts : 0
     */

    public long dispatchId;
    public String dispatchCode;
    public long deliveryPlanId;
    public String orderCode;
    public String unitId;
    public String unitName;
    /**
     * status holds free text in the sample rather than a numeric code, so compare it with equals.
     */
    public String status;
    public String escortName;
    public String escortIdCard;
    public String escortMobile;
    public String driverName;
    public String driverMobile;
    public String driverIdCard;
    public String tractorCode;
    public String trailerCode;
    public BigDecimal dispatchWeight;
    /**
     * dispatchWeight and realWeight are separate BigDecimal values; this class does not compare or
     * reconcile them.
     */
    public BigDecimal realWeight;
    public String url;
    public String lmsStatus;
    public String creditStatus;
    public String sapStatus;
    public DeliverDetail deliverDetailSo;
    public String isVehiclelock;
    public String remark;
    public String settleStatus;
    public String createDate;
    public String updateDate;
    public String deliverySapCode;
    public BigDecimal deductionAmounts;

    /**
     * These top-level dates are separate from the dates in each PlanDispatch entry, and nothing
     * here keeps them in step.
     */
    public String arrivalDate;
    public String deliveryDate;

    public static class DeliverDetail {
        /**
         * Reuses LogisticsListBean for the application summary; deliveryPlanDispatchList may carry
         * several plan entries.
         */
        public LogisticsListBean apply;
        public List<PlanDispatch> deliveryPlanDispatchList;
    }

    public static class PlanDispatch {
        public long deliveryPlanId;
        public String deliveryDate;
        public String arrivalDate;
        public long deliveryApplyId;
        public String remark;
    }
}
