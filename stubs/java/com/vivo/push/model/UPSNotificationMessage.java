// Stand-in for the vivo push SDK (com.vivo.push.model): a notification the user clicked, with the
// skip (click) action and the sender's custom parameters.
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage implements Serializable {

    private final String title;
    private final int skipType;
    private final String skipContent;
    private final HashMap<String, String> params;

    public UPSNotificationMessage(String title, int skipType, String skipContent, Map<String, String> params) {
        this.title = title;
        this.skipType = skipType;
        this.skipContent = skipContent;
        this.params = new HashMap<>(params);
    }

    public String getTitle() {
        return title;
    }

    public int getSkipType() {
        return skipType;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
