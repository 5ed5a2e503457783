/*
 * Holds the detail data of one product: prices, tax rate, danger flag, MSDS and TDS document
 * fields, the nested spu info, the address, and option lists for order type, package type, pay
 * type, send type and warehouse. Prices are BigDecimal for exact decimals. Most option lists reuse
 * ProductTypeBean, and packageType uses its subclass PackageTypeBean, which adds sku and material
 * fields.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductDetailBean implements Serializable {
    /**
     * address : {"cityCode":"110100","cityName":"北京市","provinceCode":"110000","provinceName":"北京市","
     * regionCode":"110111","regionName":"房山区","userId":1}
     * defaultOrderTypeId : 2
     * favourablePrice : 2.48
     * hideAddress : false
     * isDangerous : 1
     * ltlMinWeight : 20
     * ltlPrice : 12
     * memberPrice : 10
     * orderType : [{"name":"国ⅥA","sort":2,"typeId":176623790},{"name":"国ⅨB","sort":1,"typeId":126610079}]
     * orderTypeShow : true
     * packageType : []
     * payType : [{"name":"款到发货","sort":2,"typeId":188850023},{"name":"银行承兑汇票","sort":1,"typeId":188850022},{"name":"香港存证","sort":3,"typeId":188850024}]
     * pricePublish : true
     * prodnameId : 10000000052
     * prodnameName : 特种燃料（四）
     * sendType : [{"name":"送货上门","sort":2,"typeId":248390238}]
     * spuCode : B000000000024
     * spuId : 177636834
     * spuMSDSFileKey : /productI/file/down/4659c4b85e0d472b8daf7c24f480034dzgAU6dS,/productI/file/down/77d6c05dca4741ffaf7d21fe21c8b15fbbwRwzG
     * spuMSDSName :
     * spuMSDSPath :
     * spuName : 特种燃料（四）
     * spuPicturePath :
     * spuTDSName :
     * spuTDSPath :
     * taxReate : 0.17
     * warehouse : []
     */

    public AddressInfo.Results address;
    public String defaultOrderTypeId;
    public BigDecimal favourablePrice;
    public boolean hideAddress;
    public String isDangerous;
    public BigDecimal ltlMinWeight;
    public BigDecimal ltlPrice;
    public BigDecimal memberPrice;
    public boolean addFavourablePriceBool;//是否添加优惠价
    public boolean orderTypeShow;
    public boolean pricePublish;
    public long prodnameId;
    public String prodnameName;
    public String saleId;
    public String saleName;
    public String spuCode;
    public long spuId;
    /**
     * May hold several keys joined by commas, as the sample shows two, so split on the comma to
     * get each file.
     */
    public String spuMSDSFileKey;
    public SpuInfoBean spu;
    public String spuMSDSName;
    public String spuMSDSPath;
    public String spuName;
    public String spuPicturePath;
    public String spuTDSFileKey;
    public String spuTDSName;
    public String spuTDSPath;
    /**
     * Kept as a String such as the sample's 0.17; parsing it with BigDecimal keeps an amount times
     * rate exact, so 100 at 0.17 gives 17.00.
     */
    public String taxReate;
    /**
     * A primitive int, so it is 0 when the data omits it.
     */
    public int loginType;
    public List<ProductTypeBean> orderType;
    public List<PackageTypeBean> packageType;
    public List<ProductTypeBean> payType;
    public List<ProductTypeBean> sendType;
    public List<ProductTypeBean> warehouse;
    public String spuTextDetail;

}
