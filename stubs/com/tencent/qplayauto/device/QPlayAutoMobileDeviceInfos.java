package com.tencent.qplayauto.device;

/**
 * Stand-in for the QPlay Auto SDK: the phone the music app runs on.
 */
public class QPlayAutoMobileDeviceInfos {
    public String Brand;
    public String Models;
    public String Mac;
}
