/*
 * Gson bean for a message package's display window; Gson maps these field names directly to stored
 * JSON keys.
 */
package com.quarero.carnet.m.main.library.message.bean;

/**
 * When a message package is shown: its dates, daily hours and weekdays.
 */
public class MessageDeployPolicy {
    public int id;
    public int messagePackageId;
    public String startDate;
    public String endDate;
    public String dailyStartTime;
    public String dailyEndTime;
    public String weeklyRepeat;
    public String updatedTime;
}
