package com.garvitor.bean;

import java.io.Serializable;

public class ControlListBean implements Serializable {

    public int id;
    public String title;
    public int img;
}
