package com.tencent.qplayauto.device;

/**
 * Stand-in for the QPlay Auto SDK: what the car side tells the music app about itself.
 */
public class QPlayAutoDeviceInfos {
    public String AppVer;
    public int Network;
    public String Brand;
    public String Models;
    public String OS;
    public String OSVer;
    public String Ver;
    public int LRCBufSize;
    public int PCMBufSize;
    public int PICBufSize;
}
