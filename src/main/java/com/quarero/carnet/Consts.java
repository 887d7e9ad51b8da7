/*
 * Holds broadcast intent action strings shared by senders and receivers. Each is prefixed with the
 * package name, so both sides must use the identical text to match.
 */
package com.quarero.carnet;

public class Consts {
    public static final String ACTION_LOGIN_SUCCESS = "com.quarero.carnet.ACTION_LOGIN_SUCCESS";
    //hmi大类别切换时广播
    public static final String ACTION_MAIN_TAB_CHANGED = "com.quarero.carnet.ACTION_MAIN_TAB_CHANGED";
    /**
     * Declared beside the tab-change action; like the others it is plain text and gets its meaning
     * only where broadcasts are sent or received.
     */
    public static final String ACTION_MAIN_TAB_CHANGED_NEW_POS = "com.quarero.carnet.ACTION_MAIN_TAB_CHANGED_NEW_POS";

    public static final String ACTION_DR_WIFI_CHANGED = "com.quarero.carnet.ACTION_DR_WIFI_CHANGED";

    //手机链接前提示帮助指导广播发送
    public static final String ACTION_DR_CONNECT_HELP = "com.quarero.carnet.ACTION_DR_CONNECT_HELP";
    //连接手机成功广播
    public static final String ACTION_DR_CONNECTED_BROADCAST = "com.quarero.carnet.ACTION_DR_CONNECTED_BROADCAST";
    //手机断开连接广播
    public static final String ACTION_DR_DISCONNECTED_BROADCAST = "com.quarero.carnet.ACTION_DR_DISCONNECTED_BROADCAST";

    //关闭热点失败拓展广播
    public static final String ACTION_DR_DISABLE_SSID_FAILED = "com.quarero.carnet.ACTION_DR_DISABLE_SSID_FAILED";

}
