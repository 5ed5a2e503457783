/*
 * Plain holder of upload result strings; unlike most beans here it does not implement
 * Serializable.
 */
package com.garvitor.bean;

public class UploadBackInfo {

    public String docId;
    public String fileName;
    public String cerType;
    public String attachFileId;
    public String notifyFrequency;
    public String validityPeriod;
    public String cerName;  //证件名字
}
