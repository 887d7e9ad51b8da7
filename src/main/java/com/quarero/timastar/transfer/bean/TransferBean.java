/*
 * Plain mutable holder for a package name and an activity name; unlike the other beans here, it is
 * not Parcelable.
 */
package com.quarero.timastar.transfer.bean;

public class TransferBean {
    private String pkg;
    private String activityName;

    public String getActivityName() {
        return activityName;
    }

    public String getPkg() {
        return pkg;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
