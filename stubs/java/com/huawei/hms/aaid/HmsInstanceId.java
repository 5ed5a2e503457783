// Stand-in for Huawei HMS Core push (com.huawei.hms.aaid): issues the push token of this install
// for an app id; an empty app id or scope fails as the real service does.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static HmsInstanceId instance;

    private String token;

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId();
        }
        return instance;
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("app id is empty; agconnect-services.json has no client/app_id");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new ApiException("scope is empty");
        }
        // In this stub the token is made locally and lost when the process ends, unlike HMS, which
        // gets it from Push Kit.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
