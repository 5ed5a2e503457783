// Stand-in for FragmentMaster (com.fragmentmaster.app): names the fragment class to start and carries
// typed extras, like an Intent. A get of a missing key or of another type returns the default.
package com.fragmentmaster.app;

import java.io.Serializable;
import java.util.HashMap;

public class Request implements Serializable {

    private final Class<? extends IMasterFragment> mFragmentClass;
    private final HashMap<String, Object> mExtras = new HashMap<>();

    public Request() {
        this(null);
    }

    public Request(Class<? extends IMasterFragment> fragmentClass) {
        mFragmentClass = fragmentClass;
    }

    public Class<? extends IMasterFragment> getFragmentClass() {
        return mFragmentClass;
    }

    public Request putExtra(String name, String value) {
        mExtras.put(name, value);
        return this;
    }

    public Request putExtra(String name, int value) {
        mExtras.put(name, value);
        return this;
    }

    public Request putExtra(String name, long value) {
        mExtras.put(name, value);
        return this;
    }

    public Request putExtra(String name, boolean value) {
        mExtras.put(name, value);
        return this;
    }

    public Request putExtra(String name, Serializable value) {
        mExtras.put(name, value);
        return this;
    }

    public String getStringExtra(String name) {
        Object value = mExtras.get(name);
        return value instanceof String ? (String) value : null;
    }

    public int getIntExtra(String name, int defaultValue) {
        Object value = mExtras.get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLongExtra(String name, long defaultValue) {
        Object value = mExtras.get(name);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBooleanExtra(String name, boolean defaultValue) {
        Object value = mExtras.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Serializable getSerializableExtra(String name) {
        Object value = mExtras.get(name);
        return value instanceof Serializable ? (Serializable) value : null;
    }
}
