/*
 * Pairs an id with a report reason; only id has a getter and setter, so the reason is read and
 * written through its public field.
 */
package com.quarero.app.main.sns2.request;

public class ReportRequest {
    public long id;
    public String reportReason;

    public ReportRequest(long id, String reportReason) {
        this.id = id;
        this.reportReason = reportReason;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
