// Stand-in for the legacy OPPO push SDK (com.heytap.mcssdk.callback): results of PushManager calls.
package com.heytap.mcssdk.callback;

public interface PushCallback {

    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int code, int status);

    void onSetPushTime(int responseCode, String pushStatus);

    void onGetNotificationStatus(int code, int status);
}
