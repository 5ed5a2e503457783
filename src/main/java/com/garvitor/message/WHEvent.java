/*
 * Defines integer event codes 1 through 27 and a small event object carrying one of them: a sender
 * builds new WHEvent(code) and a receiver branches on getStatus() against these constants. The
 * codes only need to be distinct within this class. WHEventWithData reuses the same numbers with
 * other meanings, so a receiver must tell the two event types apart before comparing codes.
 */
package com.garvitor.message;

public class WHEvent {

  public static int USER_LOGIN = 1;
  public static int USER_LOGOUT = 2;
  public static int PK_PRICE_UPDATE = 3;
  public static int PRODUCT_DETAIL_REFRESH = 4;
  public static int JUMP_TO_TRADE = 5;
  public static int ADDRESS_LIST_REFRESH = 6;
  public static int BUY_SELECT_ADDRESS_BACK = 7;
  public static int AUCTION_PRODUCT_SUCCESS = 8;
  public static int PK_TAB_LIST_COUNT_DOWN_STOP = 9;
  public static int CAR_LIST_REFRESH = 10;
  public static int CAR_DETAIL_REFRESH = 11;
  public static int PK_ATTENDING_REFRESH = 12;
  public static int PK_FINISH_REFRESH = 13;
  //退款列表刷新
  public static int REFUND_LIST_REFRESH = 14;
  //企业注册完成刷新
  public static int COMPANY_REGISTER_FINISH_REFRESH = 15;
  //物流发货管理
  public static int LOGISTICS_LIST_REFRESH = 16;
  //员工列表
  public static int EMPLOYEE_LIST_REFRESH = 17;
  //切换车辆成功
  public static int CHANGE_CAR_SUCCESS = 18;
  //设置默认企业成功
  public static int SET_DEFAULT_COMPANY = 19;
  public static int GO_HOME = 20;
  public static int WX_LOGIN_SUCCESS = 21;
  //进入消息
  public static int TO_MESSAGE = 22;
  public static int PK_LIST_HOME_COUNT_DOWN_STOP = 23;
  public static int USER_ROLE_REFRESH = 24;//用户身份刷新
  public static int ORDER_LIST_REFRESH = 25;//订单列表刷新
  public static int FROM_RULES_BACK = 26;//平台规则返回
  public static int RELOGIN = 27;//重新登录


  /**
   * Starts at 0, which matches none of the codes, but the only constructor always overwrites it.
   */
  private int mStatus = 0;

  public WHEvent(int status) {
    this.mStatus = status;
  }

  public int getStatus() {
    return mStatus;
  }

}
