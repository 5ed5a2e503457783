/*
 * Holds order confirmation data: totals, the salesperson, the product group, the buyer's default
 * address, the chosen payment, order and delivery options, and one ProductBean per line. Money and
 * weight values use BigDecimal, so decimal amounts like the sample's available money keep every
 * digit.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ConfirmDetailBean implements Serializable {

    /**
     * totalPayPrice : 252000.0
     * compensateAvailableMoney : 100000.01
     * saleName : 测试服务专员A
     * totalWeight : 34
     * prodNameId : 3
     * saleId : 13148
     * sapDataCode :
     * prodNameName : 化工
     * radioCheck : {"payFor":"002","orderType":"C","warehouseId":"002","sendType":"002","payForName":"全款","orderTypeName":"现货","sendTypeName":"自提"}
     */

    public BigDecimal totalPayPrice;
    public BigDecimal compensateAvailableMoney;
    public BigDecimal orderCompensateAvailableMoney;
    public String saleName;
    public BigDecimal totalWeight;
    public String prodNameId;
    public String saleId;
    public String sapDataCode;
    public String prodNameName;
    /**
     * Reuses AddressInfo.Results, so it has the same fields as an entry in an address list.
     */
    public AddressInfo.Results defaultAddress;
    /**
     * Holds both the selected codes (payFor, orderType, sendType, warehouseId) and their display
     * names, as separate fields.
     */
    public ConfirmType radioCheck;

    public List<ProductBean> list;

    public static class ProductBean{
        /**
         * finalPrice : 50.14
         * spuName : 甲乙酮
         * skuId : 55
         */

        public BigDecimal finalPrice;
        /**
         * finalPrice and afterTaxFinalPrice are stored separately next to taxReate; this class
         * does not compute one from the other.
         */
        public BigDecimal taxReate;
        public BigDecimal purchaseWeight;
        public BigDecimal afterTaxFinalPrice;
        public BigDecimal payPrice;
        public String spuName;
        /**
         * Boxed Long ids can be null, unlike the primitive long ids used by other beans.
         */
        public Long skuId;
        public String skuName;
        public String spuPicturePath;
        public Long spuId;
        public String prodNameId;
        public String prodNameName;
        public String sapProdGroup;
        public String warehouseId;
        public String warehouseName;
        /**
         * Each price component below is paired with the id of its price record; buyerChangePriceId
         * has an id but no matching price field here.
         */
        public BigDecimal basePrice;
        public Long basePriceId;//基价Id
        public BigDecimal ltlPrice;//零担差价
        public Long ltlPriceId;//零担差价id
        public BigDecimal mileagePrice;//里程差价
        public Long mileageGoodsPriceId;//里程差价id
        public BigDecimal favourablePrice;//优惠金额
        public BigDecimal payChangePrice;//支付方式差价
        public Long payChangePriceId;//支付方式差价id
        public Long buyerChangePriceId;//买家自主比价id
        public String isDangerous; // 是否是危险品
        public String unitName;
        public String unitCode;
        public String materielCode;

    }

    public static class ConfirmType{
        /**
         * payFor : 002
         * orderType : C
         * warehouseId : 002
         * sendType : 002
         * payForName : 全款
         * orderTypeName : 现货
         * sendTypeName : 自提
         */

        public String payFor;
        public String orderType;
        public String warehouseId;
        public String warehouseName;
        public String sendType;
        public String payForName;
        public String orderTypeName;
        public String sendTypeName;
    }
}
