package com.garvitor.bean;

import java.io.Serializable;

/**
 * One option of a filter or picker: id is the code sent to the server, name the label shown.
 * Date-range presets also carry startTime/endTime (null means no date bound).
 */
public class BaseFilterBean implements Serializable {

    /**
     * This is compared with equals against the selected code, so it must be exactly the server's
     * code.
     */
    public String id;
    public String name;
    public String startTime;
    public String endTime;
}
