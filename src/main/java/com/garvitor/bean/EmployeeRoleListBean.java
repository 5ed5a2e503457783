/*
 * One role entry: a numeric roleId, roleCode and roleName text, and an aliveFlag string.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class EmployeeRoleListBean implements Serializable {

    /**
     * roleId : 141
     * roleCode : jujingli
     * roleName : 经纪人
     * aliveFlag : 0
     */

    public long roleId;
    public String roleCode;
    public String roleName;
    public String aliveFlag;
}
