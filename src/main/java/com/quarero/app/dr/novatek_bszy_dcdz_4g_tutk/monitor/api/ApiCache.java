/*
 * Process-wide store for the logged-in user's token, the device identity codes and the bound
 * device list, which Api reads on every request. The list object is created once, and only its
 * contents are replaced or cleared. Some getters return the first entry, and the P2P getters
 * return the first entry marked as default.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Api数据缓存
 */
public class ApiCache {
    public String userName;


    /**
     * Both the wrapper and its data list are created here, so mDeviceList.data starts out non-null
     * and empty.
     */
    private ApiCache() {
        mDeviceList = new ApiResponse.GetBindList();
        mDeviceList.data = new ArrayList<>();
    }

    private static ApiCache instance;

    public synchronized static ApiCache getInstance() {
        if (instance == null) {
            instance = new ApiCache();
        }
        return instance;
    }

    /**
     * Neither clear nor clearDeviceCache touches these fields, so they keep their values until
     * they are assigned again.
     */
    public String token, deviceType, icChip, manufacturer, solutionProvider;


    /**
     * Differs from clearDeviceCache only in also clearing the stored user through UserManage.
     */
    public void clear() {
        userName = "";
        mDeviceList.data.clear();
        UserManage.getInstance().clearUser();
    }

    public void clearDeviceCache() {
        userName = "";
        mDeviceList.data.clear();
    }

    /**
     * 当前已绑定设备
     */
    public ApiResponse.GetBindList mDeviceList;

    /**
     * Copies the entries into the existing list instead of replacing it, so held references to
     * mDeviceList stay valid; deviceList.data must be non-null or addAll throws.
     */
    public void updateDeviceCache(ApiResponse.GetBindList deviceList) {
        mDeviceList.data.clear();
        mDeviceList.data.addAll(deviceList.data);
    }

    /**
     * 是否获取到设备列表
     *
     * @return boolean
     */
    public boolean ifGetDeviceList() {
        return mDeviceList != null && mDeviceList.data.size() != 0;
    }

    /**
     * Returns data from the first entry whose isDefault is exactly "Y", or null when there is
     * none; the other P2P getters use the same search.
     */
    public String getP2PNumber() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem value : mDeviceList.data) {
                if (value.isDefault.equals("Y")) {
                    return value.p2pNo;
                }
            }
        }
        return null;
    }

    public String getP2PPassword() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem value : mDeviceList.data) {
                if (value.isDefault.equals("Y")) {
                    return value.p2pPassword;
                }
            }
        }
        return null;
    }

    public String getP2PUid() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem value : mDeviceList.data) {
                if (value.isDefault.equals("Y")) {
                    return value.p2pUid;
                }
            }
        }
        return null;
    }

    public String getP2PUserName() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem value : mDeviceList.data) {
                if (value.isDefault.equals("Y")) {
                    return value.p2pUserName;
                }
            }
        }
        return null;
    }

    public ApiResponse.BindingItem getBindedDevice() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0);
        }
        return null;
    }

    public String getDeviceSeriesNo() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            // Uses the first entry regardless of isDefault; with entries A (not default) then B
            // (default), this returns A's serial number while getP2PUid returns B's.
            return mDeviceList.data.get(0).deviceSeriesNo;
        }
        return "";
    }

    public String getDeviceName() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0).deviceName;
        }
        // Fallback name when no device is cached, where getDeviceSeriesNo returns an empty string
        // instead.
        return "未知";
    }
}
