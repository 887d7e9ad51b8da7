/*
 * Plain data holder for an app upgrade check response: a success flag, error code and message, a
 * tag, and a list of ApkInfo entries, each describing an available package with its download URL,
 * checksum, size and version.
 */
package com.quarero.lib.apkupgrade.bean;

import java.util.List;

public class CheckAppUpgrade {

    public String eTag;
    public String returnErrCode;
    public String returnErrMsg;
    public boolean returnSuccess;
    public List<ApkInfo> list;

    public static class ApkInfo {

        public String comments;
        public String deviceType;
        public String downloadUrl;
        public String md5;
        public String pkgName;
        public long size;
        public int versionCode;
        public String versionName;
        public boolean isForce;
        public String apkName;
        public int apkForce;
        public int apkStatus;
        public int specVersion;
    }
}
