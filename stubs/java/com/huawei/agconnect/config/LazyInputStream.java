// Stand-in for Huawei AppGallery Connect core (com.huawei.agconnect.config): a config stream opened
// only when the config reads it.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {

    final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);
}
