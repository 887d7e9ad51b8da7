/*
 * A process-wide singleton that holds session values and the bound-device list, which Api reads
 * each time it builds a request. The device name and serial number come from the first list entry,
 * while the P2P values come from the first entry whose isDefault is "Y". updateDeviceCache
 * replaces the list contents in place, and clear and clearDeviceCache empty it.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

/**
 * APK中方便共享数据的缓存类
 */
public class ApiCache {
    private static ApiCache instance;

    /**
     * Public and mutable; Api reads it on every request, so a new value takes effect with the next
     * call.
     */
    public String token;
    public String deviceType;
    public String solutionProvider;
    public String manufacturer;
    public String icChip;
    public String userName;
    // 已绑定的设备列表，设备名称和序列号取第一个设备
    public ApiResponse.GetBindList mDeviceList = new ApiResponse.GetBindList();

    private ApiCache() {
        // The list is created here so that clear, updateDeviceCache and ifGetDeviceList can use
        // data without a null check.
        mDeviceList.data = new ArrayList<ApiResponse.BindingItem>();
    }

    public static synchronized ApiCache getInstance() {
        if (null == instance) {
            instance = new ApiCache();
        }
        return instance;
    }

    /**
     * Also clears UserManage's user. The token and the device identity fields keep their values.
     */
    public void clear() {
        userName = "";
        mDeviceList.data.clear();
        UserManage.getInstance().clearUser();
    }

    /**
     * The same as clear, except that UserManage is left untouched.
     */
    public void clearDeviceCache() {
        userName = "";
        mDeviceList.data.clear();
    }

    public ApiResponse.BindingItem getBindedDevice(){
        ApiResponse.GetBindList mDeviceList = this.mDeviceList;
        if (mDeviceList != null) {
            List<ApiResponse.BindingItem> data = mDeviceList.data;
            if (data != null && data.size() > 0) {
                return this.mDeviceList.data.get(0);
            }
        }
        // Null when no device is cached.
        return null;
    }
    public String getDeviceName() {
        ApiResponse.GetBindList mDeviceList = this.mDeviceList;
        if (mDeviceList != null) {
            List<ApiResponse.BindingItem> data = mDeviceList.data;
            if (data != null && data.size() > 0) {
                ApiResponse.BindingItem bindingItem = this.mDeviceList.data.get(0);
                return bindingItem.deviceName;
            }
        }
        // This placeholder is returned when no device is cached.
        return "未知";
    }

    public String getDeviceSeriesNo() {
        ApiResponse.GetBindList mDeviceList = this.mDeviceList;
        if (mDeviceList != null) {
            List<ApiResponse.BindingItem> data = mDeviceList.data;
            if (data != null && data.size() > 0) {
                ApiResponse.BindingItem bindingItem = this.mDeviceList.data.get(0);
                return bindingItem.deviceSeriesNo;
            }
        }
        // With no device cached, Api sends this empty string as deviceSeriesNo.
        return "";
    }

    public String getP2PNumber() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                // Matches the first item flagged "Y", which need not be the first item used for
                // the name and serial number. If the list is non-empty but nothing is flagged,
                // this returns null.
                if (item.isDefault.equals("Y")) {
                    return item.p2pNo;
                }
            }
        }
        return null;
    }

    public String getP2PPassword() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pPassword;
                }
            }
        }
        return null;
    }

    public String getP2PUid() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pUid;
                }
            }
        }
        return null;
    }

    public String getP2PUserName() {
        if (mDeviceList != null && mDeviceList.data != null) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pUserName;
                }
            }
        }
        return null;
    }

    public boolean ifGetDeviceList() {
        // True once at least one device is cached.
        return mDeviceList != null && mDeviceList.data.size() != 0;
    }

    public void updateDeviceCache(ApiResponse.GetBindList response) {
        // Clears, then copies, so the list object stays the same; response.data must not be null.
        mDeviceList.data.clear();
        mDeviceList.data.addAll(response.data);
    }

}
