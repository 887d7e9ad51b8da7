/*
 * Plain data holder for one device mapping, with display data, an .so address and its md5, a touch
 * timestamp and Wi-Fi settings. It is Comparable so that sorting a list orders it by touchTime,
 * with larger values first.
 */
package com.quarero.carnet.m.main.app.main.function.home.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class MappingInfo implements Comparable<MappingInfo> {
    public int id;
    public String code;
    public String deviceType;
    public String hidelogo;
    public String icChip;
    public String manufacturer;
    public String partnerName;
    public String solution;
    public String iconUrl;
    public String showName;
    public String identificationCode;
    public boolean hideLogo;

    /**
     * so的md5码
     */
    public String md5;
    public String soUrl;
    public String pkg;

    /**
     * Sort key for compareTo; a larger value sorts earlier.
     */
    public long touchTime;
    public String wifiSsid;
    public String wifiPassword;
    public String wifiVersionTime;

    /**
     * True when soUrl is neither null nor empty.
     */
    public boolean hasNewSo() {
        return !TextUtils.isEmpty(soUrl);
    }

    @Override
    public int compareTo(@NonNull MappingInfo another) {
        if (touchTime == another.touchTime) {
            return 0;
        } else if (touchTime > another.touchTime) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        return "MappingInfo{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", hidelogo='" + hidelogo + '\'' +
                ", icChip='" + icChip + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", partnerName='" + partnerName + '\'' +
                ", solution='" + solution + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", showName='" + showName + '\'' +
                ", identificationCode='" + identificationCode + '\'' +
                ", hideLogo=" + hideLogo +
                ", md5='" + md5 + '\'' +
                ", soUrl='" + soUrl + '\'' +
                ", pkg='" + pkg + '\'' +
                ", touchTime=" + touchTime +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", wifiVersionTime='" + wifiVersionTime + '\'' +
                '}';
    }
}
