package com.elranex.analytices.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's engine (an outside tracker whose upload can't be had): it keeps
 * the user, location and extension it is given and, while started, the pages and events it is told
 * of, as lines "page|biz|start" and "event|biz|tag|data".
 */
public class TrackerCore {
    private boolean started;
    private Float lat;
    private Float lng;
    private String account;
    private String userInfo;
    private String extend;
    public final List<String> records = new ArrayList<>();

    public static TrackerCore create(Context context) {
        return new TrackerCore();
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void updateLocation(Float lat, Float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLng() {
        return lng;
    }

    public void updateUserInfo(String account, String userInfo) {
        this.account = account;
        this.userInfo = userInfo;
    }

    public String getAccount() {
        return account;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void updateExtend(String extend) {
        this.extend = extend;
    }

    public String getExtend() {
        return extend;
    }

    public void logPage(String biz, boolean start) {
        if (started) {
            records.add("page|" + biz + "|" + start);
        }
    }

    public void logEvent(String biz) {
        logEvent(biz, null, null);
    }

    public void logEvent(String biz, String tag, String data) {
        if (started) {
            records.add("event|" + biz + "|" + tag + "|" + data);
        }
    }
}
