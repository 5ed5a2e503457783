/*
 * One employee account with login and display names, contact data, and admin and status flags.
 * Role ids are held in roles as one comma-separated String rather than a list.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class EmployeeListBean implements Serializable {

    /**
     * memberEmpId : 3697
     * empId : 2595
     * adminFlag : 0
     * status : 0
     * roles : .01,57,61,
     */

    public long memberEmpId;
    public String loginName;
    public String nickName;
    public long empId;
    public String empName;
    public String mobile;
    public String email;
    public String adminFlag;
    public String status;
    public String roles;
}
