/*
 * Common reply fields: a message, an int status and a url; toString prints all three on one line.
 */
package com.garvitor.bean;

public class BaseInfo {
    public String message;
    public int status;
    public String url;

    @Override
    public String toString() {
        return "BaseInfo{" +
                "message='" + message + '\'' +
                ", status=" + status +
                ", url=" + url +
                '}';
    }
}
