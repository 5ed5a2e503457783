/*
 * Adds to RefundListBean's inherited fields a list of audit entries, each holding completion time,
 * comments and operation as strings.
 */
package com.garvitor.bean;

import java.util.List;

public class RefundDetailBean extends RefundListBean{
    public List<AuditInformation> auditInformation;

    public static class AuditInformation{
        public String completeTime;
        public String comments;
        public String operation;
    }
}
