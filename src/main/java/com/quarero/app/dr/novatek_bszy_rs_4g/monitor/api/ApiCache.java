/*
 * Process-wide singleton holding the login name and token, the device identity codes that Api
 * copies into requests, and the cached bind list whose first entry supplies the device name and
 * serial number.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;

/**
 * 客户端缓存
 */
public class ApiCache {
    private static ApiCache instance;
    public String userName;
    public String token;

    public String deviceType; // 设备类型
    public String solutionProvider; // 方案商编码
    public String manufacturer; // 厂商编码
    public String icChip; // 集成电路板编码

    /**
     * Created with an empty list and never replaced here; updates copy into this same list.
     */
    public ApiResponse.GetBindList mDeviceList;

    private ApiCache() {
        mDeviceList = new ApiResponse.GetBindList();
        mDeviceList.data = new ArrayList<>();
    }

    public static synchronized ApiCache getInstance() {
        if (instance == null) {
            instance = new ApiCache();
        }
        return instance;
    }

    public void clear() {
        // Unlike clearDeviceCache, clear also clears the user in UserManage; neither method resets
        // the token or the device identity codes.
        userName = "";
        mDeviceList.data.clear();
        UserManage.getInstance().clearUser();
    }

    public void clearDeviceCache() {
        userName = "";
        mDeviceList.data.clear();
    }

    public String getDeviceName() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0).deviceName;
        }
        // Fallback label used when no device is cached.
        return "未知";
    }

    public String getDeviceSeriesNo() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0).deviceSeriesNo;
        }
        // Until the list is loaded, every Api request that reads this value carries an empty
        // serial number.
        return "";
    }

    public boolean ifGetDeviceList(){
        if (mDeviceList == null){
            return false;
        }else if (mDeviceList.data.size() == 0){
            return false;
        }else{
            return true;
        }
    }

    public void updateDeviceCache(ApiResponse.GetBindList response){
        // Replaces the contents rather than the reference; response.data must not be null, because
        // addAll would throw.
        mDeviceList.data.clear();
        mDeviceList.data.addAll(response.data);
    }
}
