/*
 * Sign-in body for a mobile client: user name, device and OS descriptors, apkVersion, regId,
 * latitude and longitude kept as strings, package name and deviceSeriesNo.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class SignIn4MobileRequset {
    public String userName;
    public String deviceModuleType;
    public String deviceOsType;
    public String deviceOsVersion;
    public String apkVersion;
    public String regId;
    public String latitude;
    public String longitude;
    public String packageName;
    public String deviceSeriesNo;
}
