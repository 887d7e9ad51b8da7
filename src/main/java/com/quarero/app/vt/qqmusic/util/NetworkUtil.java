/*
 * Reads the device's active connection from the system ConnectivityManager and reduces it to one
 * NetworkEnum value: WIFI, MOBILE, OTHER or NO_NETWORK.
 */
package com.quarero.app.vt.qqmusic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarero.app.vt.qqmusic.enums.NetworkEnum;

/**
 * 网络类型判断工具类
 */

public class NetworkUtil {
    /**
     * 根据当前活动网络的类型判断是 wifi、移动网络、其他网络还是无网络
     */
    public static NetworkEnum  getNetWorkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case ends
        // in NO_NETWORK below.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkEnum networkState;
        // A connection that exists but reports itself unavailable also counts as no network.
        if (info != null && info.isAvailable()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkState = NetworkEnum.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    networkState = NetworkEnum.MOBILE;
                    break;
                // Every other connection type, such as Ethernet or Bluetooth, becomes OTHER.
                default:
                    networkState = NetworkEnum.OTHER;
            }
        } else {
            networkState = NetworkEnum.NO_NETWORK;
        }
        return networkState;
    }

}
