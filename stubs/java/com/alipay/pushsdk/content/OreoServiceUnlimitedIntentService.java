// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.content): base of the app's push service; an
// IntentService that handles the SDK's intents one after another on a worker thread.
package com.alipay.pushsdk.content;

import android.app.IntentService;

public abstract class OreoServiceUnlimitedIntentService extends IntentService {

    public OreoServiceUnlimitedIntentService(String name) {
        super(name);
    }
}
