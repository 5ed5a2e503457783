// Stand-in for Huawei HMS Core (com.huawei.hms.common): failure of an HMS API call.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
