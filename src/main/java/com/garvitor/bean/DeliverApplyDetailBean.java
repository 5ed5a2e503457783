/*
 * Details of one delivery application against an order: order and party ids, product and
 * warehouse, several weights and deduction amounts, and price components. It also holds the
 * warehouse and sku choices in wareList and skuList. Ids are primitive longs, so an unassigned one
 * stays 0, and all amounts use BigDecimal.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DeliverApplyDetailBean implements Serializable {

    public long orderId; //订单编号
    public String sourceType;
    public String orderCode;
    public long sellerId;
    public long buyerId;
    public long salesmanId;
    public long productNameId;
    public String productNameName;
    public long spuId;
    public String spuName;
    public long skuId;
    public String skuName;
    /**
     * warehouseId is a long here but a String in WarehouseItem, so matching it against an entry
     * needs a conversion.
     */
    public long warehouseId;
    public String warehouseName;
    public String biddingCode;
    public BigDecimal purchaseWeight;
    public BigDecimal exchangeRate;
    public BigDecimal actPassWeight;
    /**
     * Order-level and application-level weights and deductions are distinct fields; this class
     * derives none of them from another.
     */
    public BigDecimal billApplyWeight;
    public BigDecimal orderPurchaseWeight;
    public BigDecimal deductionAmounts;
    public BigDecimal orderDeductionAmounts;
    public BigDecimal excess;
    public long orderDetailId;
    public String orderType;
    public String payType;
    public String deliveryWay;
    public BigDecimal publishAmounts;
    public BigDecimal payAmounts;
    public long addressId;
    public String transType;
    public String createDate;
    public String operationType;
    public String distributionType;
    public BigDecimal ltlPrice;
    public BigDecimal buyerChangePrice;
    public BigDecimal payChangePrice;
    public BigDecimal systemChangePrice;
    public BigDecimal detailChangePrice;
    public String isDangerous; // 是否是危险品
    public BigDecimal basePrice;
    public String expireDate; // 挂单到期日
    public int typeFlag; // 挂单类型
    public BigDecimal mileagePricePrice;
    public String buyerCode;
    public String buyerName;
    public String buyerSapCode;
    public BigDecimal taxReate;
    public BigDecimal finalPrice;
    public BigDecimal afterTaxFinalPrice;
    public BigDecimal payPrice;
    public List<WarehouseItem> wareList;
    public List<SkuItem> skuList;
    public String sellerName;
    public String salesmanName;
    public String materielCode;

    /**
     * A warehouse option with its SAP factory, shipping point and storage identifiers, all as
     * text.
     */
    public static class WarehouseItem {
        public String warehouseId;
        public String warehouseName;
        public String warehouseType;
        public String sapFactoryId;
        public String sapFactoryName;
        public String sapShippingPoint;
        public String sapWarehouseId;
        public String sapWarehouseName;
    }

    /**
     * Holds the same itemCode and extend1 pair as CarAttributeBean, plus extend2.
     */
    public static class SkuItem {
        public String itemCode;
        public String extend1;
        public String extend2;
    }
}
