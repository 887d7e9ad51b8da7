/*
 * Holds session state for the whole process as a synchronized, lazily created singleton. Api
 * copies its token and device identity strings into every request that needs them. The bind-list
 * object is created once; its list is only cleared and refilled, so it never becomes null. Name
 * and serial lookups use the first cached device, while P2P lookups use the first device marked
 * isDefault "Y", which may be a different entry.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;

/**
 * Cache
 */

public class ApiCache {
    private static ApiCache instance;

    public String userName;//登录用户名

    public ApiResponse.GetBindList mDeviceList;// device list

    public String deviceType;
    public String icChip;
    public String manufacturer;
    public String solutionProvider;
    public String token;

    private ApiCache() {
        // Creating the list here lets the accessors and clear methods work before any device list
        // has been fetched.
        mDeviceList = new ApiResponse.GetBindList();
        mDeviceList.data = new ArrayList<>();
    }

    public static synchronized ApiCache getInstance()
    {
        if (instance == null) {
            instance = new ApiCache();
        }
        return instance;
    }

    /**
     * Also clears the user kept by UserManage. Neither clear method resets token, deviceType,
     * icChip, manufacturer or solutionProvider.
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
     * Returns the first cached device, or null when the list is empty.
     */
    public ApiResponse.BindingItem getBindedDevice() {
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            return mDeviceList.data.get(0);
        }
        return null;
    }

    public String getDeviceName() {
        String name = "未知";// unknow
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            name = mDeviceList.data.get(0).deviceName;
        }
        return name;
    }

    /**
     * Returns an empty string rather than null when no device is cached, and Api sends that value
     * as the serial number.
     */
    public String getDeviceSeriesNo() {
        String name = "";
        if (mDeviceList != null && mDeviceList.data != null && mDeviceList.data.size() > 0) {
            name = mDeviceList.data.get(0).deviceSeriesNo;
        }
        return name;
    }

    /**
     * Returns the p2pNo of the first entry whose isDefault is "Y", or null when no entry matches.
     */
    public String getP2PNumber(){
        if(mDeviceList != null && mDeviceList.data != null ){
            for(ApiResponse.BindingItem item : mDeviceList.data){
                if(item.isDefault.equals("Y")){
                    return item.p2pNo;
                }
            }
        }
        return null;
    }

    public String getP2PPassword(){
        if(mDeviceList != null && mDeviceList.data != null ){
            for(ApiResponse.BindingItem item : mDeviceList.data){
                if(item.isDefault.equals("Y")){
                    return item.p2pPassword;
                }
            }
        }
        return null;
    }

    public String getP2PUid(){
        if(mDeviceList != null && mDeviceList.data != null ){
            for(ApiResponse.BindingItem item : mDeviceList.data){
                if(item.isDefault.equals("Y")){
                    return item.p2pUid;
                }
            }
        }
        return null;
    }

    public String getP2PUserName(){
        if(mDeviceList != null && mDeviceList.data != null ){
            for(ApiResponse.BindingItem item : mDeviceList.data){
                if(item.isDefault.equals("Y")){
                    return item.p2pUserName;
                }
            }
        }
        return null;
    }

    /**
     * True once at least one device is cached.
     */
    public boolean ifGetDeviceList() {
        if (mDeviceList != null && mDeviceList.data.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the list's contents in place rather than the list itself. response.data must be
     * non-null, since addAll throws on a null collection.
     */
    public void updateDeviceCache(ApiResponse.GetBindList response) {
        //更新 deviceList store
        mDeviceList.data.clear();
        mDeviceList.data.addAll(response.data);
    }
}
