/*
 * Holds the device token in the "SP_COMMON" preferences store under one key, reached through a
 * lazily created single instance, so saving a token and then reading it returns the stored string.
 */
package com.quarero.carnet.m.main.lib.common.device;

import com.quarero.carnet.m.main.kit.SPUtils;

public class DevicetokenManage {
    private static DevicetokenManage instance;
    private SPUtils spUtils = SPUtils.getInstance("SP_COMMON");

    private DevicetokenManage() {

    }

    public static DevicetokenManage getInstance() {
        if (instance == null) {
            instance = new DevicetokenManage();
        }
        return instance;
    }

    public String getDeviceToken() {
        return spUtils.getString("KEY_DEVICETOKEN");
    }

    public void saveDeviceToken(String token) {
        spUtils.put("KEY_DEVICETOKEN", token);
    }
}
