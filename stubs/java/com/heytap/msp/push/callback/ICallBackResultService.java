// Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push.callback): results of HeytapPushManager calls.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int code, String msg);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
