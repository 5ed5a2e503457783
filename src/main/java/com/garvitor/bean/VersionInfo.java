/*
 * Serializable pair of per-platform version entries, each holding an int force flag, a url and a
 * version string.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{
    public VersionSo ios;
    public VersionSo android;

    public static class VersionSo implements Serializable{
        public int force;
        public String url;
        public String ver;
    }
}
