/*
 * Pairs a callback fixed at construction with a path set afterwards; getPath returns null until
 * setPath is called, and the callback takes a path string.
 */
package com.garvitor.utils;

public class RequestCamera {
    private RequestCameraCallBack callBack;
    private String path;

    public RequestCamera(RequestCameraCallBack callBack) {
        this.callBack = callBack;
    }

    public interface RequestCameraCallBack {
        void callBack(String path);
    }

    public RequestCameraCallBack getCallBack() {
        return callBack;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
