/*
 * Pairs an integer code from 1 through 25 with an untyped payload, for events that hand a
 * selection or edited value back to an earlier screen. A receiver checks getStatus() first and
 * only then casts getData() to the type that code is sent with. The class itself never checks that
 * the payload fits the code.
 */
package com.garvitor.message;

public class WHEventWithData {

  public static int SELECT_ORDER_BACK = 1;
  public static int SELECT_PRODUCT_BACK = 2;
  public static int SELECT_SEND_TYPE_BACK = 3;
  public static int SELECT_WAREHOUSE_BACK = 4;
  public static int SELECT_ADDRESS_BACK = 5;
  public static int SELECT_TRACTOR_BACK = 6;
  public static int SELECT_TRAILER_BACK = 7;
  public static int SELECT_DRIVER_BACK = 8;
  public static int SELECT_ESCORT_BACK = 9;
  public static int SELECT_CAR_ATTRIBUTE_BACK = 10;
  public static int SELECT_CAR_COLOR_BACK = 11;
  public static int SELECT_CAR_QUA_BACK = 12;
  public static int SELECT_SALESMAN_BACK = 13;
  public static int SELECT_PAY_TYPE_BACK = 14;
  //选择库存商品
  public static int SELECT_PRODUCT_ITEM = 15;
  //清理库存商品
  public static int SELECT_PRODUCT_ITEM_CLEAR = 16;
  //选择角色
  public static int SELECT_ROLES_BACK = 17;
  public static int SELECT_PRODUCT_ITEM_CLEAR_RETURN = 18;
  public static int SELECT_ADDRESS_FROM_MAP = 19;
  public static int PRODUCT_CATEGORY_SELECT = 20;//选择品名品种
  public static int SELECT_PRODUCT_ITEM_ADD = 21;
  public static int BIND_NEW_PHONE = 22;
  public static int COMPANY_MODIFY = 23;
  public static int SELECT_SKU_BACK = 24;//返回选择sku信息
  public static int SELECT_SELLCOMP_BACK = 25;//返回选择电子化合同的甲方信息


  private int mStatus = 0;
  /**
   * Holds whatever the constructor was given, including null, so receivers should check it before
   * casting.
   */
  private Object data = null;

  public WHEventWithData(int status, Object data) {
    this.mStatus = status;
    this.data = data;
  }

  public int getStatus() {
    return mStatus;
  }

  public Object getData() {
    return data;
  }

}
