/*
 * Holds a role change for one member: member and user ids as strings and an array of role id
 * strings.
 */
package com.garvitor.bean;

import java.io.Serializable;

/**
 * 角色变更
 */

public class MessageControllerBean implements Serializable {

    /**
     * memberId : 105614
     * userId : 74482
     * roleIds : ["2","177","181"]
     */

    public String memberId;
    public String userId;
    public String[] roleIds;

}
