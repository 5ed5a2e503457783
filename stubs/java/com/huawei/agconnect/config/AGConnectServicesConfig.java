// Stand-in for Huawei AppGallery Connect core (com.huawei.agconnect.config): the app's
// agconnect-services.json. overlayWith() reads a JSON stream whose top-level entries replace the
// ones read before; getString() looks a value up by a "/"-separated path such as "client/app_id".
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public abstract class AGConnectServicesConfig {

    private static AGConnectServicesConfig instance;

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            // Unlike AppGallery Connect, which loads agconnect-services.json from the app's
            // assets, this stub ignores the context and starts empty, so getString() finds only
            // values added through overlayWith().
            instance = new JsonConfig();
        }
        return instance;
    }

    public abstract void overlayWith(LazyInputStream in);

    public abstract String getString(String path);

    private static final class JsonConfig extends AGConnectServicesConfig {

        private final JSONObject values = new JSONObject();

        @Override
        public synchronized void overlayWith(LazyInputStream in) {
            InputStream stream = in.get(in.context);
            if (stream == null) {
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                JSONObject overlay = new JSONObject(bytes.toString("UTF-8"));
                Iterator<String> keys = overlay.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, overlay.get(key));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public synchronized String getString(String path) {
            Object node = values;
            for (String part : path.split("/")) {
                if (!(node instanceof JSONObject)) {
                    return null;
                }
                node = ((JSONObject) node).opt(part);
            }
            return node == null ? null : node.toString();
        }
    }
}
