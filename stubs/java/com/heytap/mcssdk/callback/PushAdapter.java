// Stand-in for the legacy OPPO push SDK (com.heytap.mcssdk.callback): PushCallback with empty methods.
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {
    }

    @Override
    public void onUnRegister(int responseCode) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onSetPushTime(int responseCode, String pushStatus) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }
}
