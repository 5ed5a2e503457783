// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): a pushed message as the SDK hands it
// to PushMessageReceiver, and as an Intent extra ("key_message") to a clicked notification's activity.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    /**
     * The SDK's MiPushMessage also carries a message id, extras and notify data; this stub keeps
     * only these three fields.
     */
    private final String title;
    private final String description;
    private final String content;

    public MiPushMessage(String title, String description, String content) {
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The payload the sender attached (for mPaaS: the JSON with "k" and "bData").
     */
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + "}";
    }
}
