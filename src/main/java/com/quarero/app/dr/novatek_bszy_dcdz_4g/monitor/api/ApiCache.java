/*
 * Process-wide singleton holding the logged-in user's token and the device type, chip,
 * manufacturer and provider codes. It also caches the list of bound devices that Api reads when it
 * fills every request.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.List;

public class ApiCache {
    public String userName;
    public String token;
    public ApiResponse.GetBindList mDeviceList;

    public String deviceType;
    public String icChip;
    public String manufacturer;
    public String solutionProvider;

    // 构造方法私有化
    private ApiCache() {
        // The list is created up front so that clear, clearDeviceCache and updateDeviceCache can
        // use data without a null check.
        mDeviceList = new ApiResponse.GetBindList();
        mDeviceList.data = new ArrayList<>();
    }

    private static ApiCache instance;

    public synchronized static ApiCache getInstance() {
        if (null == instance) {
            instance = new ApiCache();
        }
        return instance;
    }

    /**
     * Unlike clearDeviceCache, this also clears the user in UserManage. The token and device codes
     * are left untouched.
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

    public ApiResponse.BindingItem getBindedDevice() {
        ApiResponse.GetBindList deviceList = this.mDeviceList;
        if (deviceList != null) {
            List<ApiResponse.BindingItem> data = deviceList.data;
            if (data != null && data.size() > 0) {
                // The first list entry counts as the bound device, the same entry that
                // getDeviceName and getDeviceSeriesNo read.
                return this.mDeviceList.data.get(0);
            }
        }
        return null;
    }

    public String getDeviceName() {
        if (null != mDeviceList && null != mDeviceList.data && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0).deviceName;
        }
        return "未知";
    }

    public String getDeviceSeriesNo() {
        if (null != mDeviceList && null != mDeviceList.data && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0).deviceSeriesNo;
        }
        return "";
    }

    public String getP2PNumber() {
        if (null != mDeviceList && null != mDeviceList.data) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                // The P2P getters return the first entry whose isDefault is "Y", which need not be
                // the index 0 entry used for the serial number. They return null when no entry is
                // marked.
                if (item.isDefault.equals("Y")) {
                    return item.p2pNo;
                }
            }
        }
        return null;
    }

    public String getP2PPassword() {
        if (null != mDeviceList && null != mDeviceList.data) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pPassword;
                }
            }
        }
        return null;
    }

    public String getP2PUid() {
        if (null != mDeviceList && null != mDeviceList.data) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pUid;
                }
            }
        }
        return null;
    }

    public String getP2PUserName() {
        if (null != mDeviceList && null != mDeviceList.data) {
            for (ApiResponse.BindingItem item : mDeviceList.data) {
                if (item.isDefault.equals("Y")) {
                    return item.p2pUserName;
                }
            }
        }
        return null;
    }

    public boolean ifGetDeviceList() {
        if (null == mDeviceList || mDeviceList.data.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * The contents are replaced in place, so anyone holding this list object sees the new entries.
     * For example, 3 cached items followed by a 2-item update leaves exactly 2.
     */
    public void updateDeviceCache(ApiResponse.GetBindList bindList) {
        mDeviceList.data.clear();
        mDeviceList.data.addAll(bindList.data);
    }
}
