/*
 * Polls the Wi-Fi connection state every 800 ms on a background thread and tells registered
 * listeners when it changes, while a broadcast receiver tells them when Wi-Fi is switched on or
 * off. start() calls stop() first, records the current connection flag and network id as a
 * baseline, launches the polling thread and registers the receiver on the ContextForever context.
 * stop() unregisters the receiver, then ends the thread by clearing its field, interrupting it and
 * joining it. Connection callbacks run on the polling thread, and enable/disable callbacks run on
 * the receiver's thread.
 */
package com.quarero.carnet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi连接-断开-开启-关闭监听
 */
public class WifiStateMonitor {
    private static final String TAG = "WiFiStateMonitor";
    private static long CHECK_TIME = 800;//wifi检查的时间轮训

    private WifiStateMonitor(){}

    public static WifiStateMonitor create(){
        return new WifiStateMonitor();
    }

    private List<Listener> listeners = new ArrayList<>();
    public void addListener(Listener listener){
        listeners.add(listener);
    }
    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    private Thread wifiStateThread;

    private boolean lastConnect;//上一次wifi连接状态
    private int     lastNetworkId;//连接的wifi
    /***
     * 开始监听
     */
    public void start(){
        // Calling stop() first means a second start ends the earlier thread and receiver before
        // new ones are created.
        stop();

        // These values are the baseline, so the first poll reports only a change since start and
        // not the state at start.
        lastConnect = WiFiUtils.getInstance().isWifiConnected();
        lastNetworkId = WiFiUtils.getInstance().getNetworkId();

        wifiStateThread = new Thread(){
            @Override
            public void run() {
                // The loop ends once stop() sets the field to null. That check happens only at the
                // top of each round.
                while (wifiStateThread != null){
                    TimaUtils.sleep(CHECK_TIME);

                    boolean newConnect = WiFiUtils.getInstance().isWifiConnected();
                    int newNetworkID = WiFiUtils.getInstance().getNetworkId();

                    // A change is skipped only when both the flag and the id match. For example,
                    // going from connected with id 3 to connected with id 5 still fires
                    // onWiFiConnected.
                    if(lastConnect == newConnect && lastNetworkId == newNetworkID){
                        continue;
                    }
                    lastConnect = newConnect;
                    lastNetworkId = newNetworkID;

                    //连接状态更改
                    LogUtils.d(TAG,"newConnect:" + newConnect + ", newNetworkID:" + newNetworkID);
                    for(Listener listener : listeners){
                        if(newConnect){
                            listener.onWiFiConnected();
                        } else {
                            listener.onWiFiDisconnected();
                        }
                    }
                }
            }
        };
        wifiStateThread.start();

        //监听wifi开关状态
        ContextForever.get().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void stop(){
        //取消监听wifi开关状态
        try {
            // Android throws when the receiver is not registered, for example when stop() runs
            // before any start(). That exception is ignored here.
            ContextForever.get().unregisterReceiver(wifiStateReceiver);
        } catch (Exception e){
        }

        // The thread is kept in a local so the field can be cleared first, which makes the loop
        // exit. join() then blocks the caller until the current round finishes.
        Thread thread = wifiStateThread;
        if(thread != null){
            wifiStateThread = null;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //开关情况
            if(WiFiUtils.getInstance().isWifiEnabled()){
                for(Listener listener : listeners){
                    listener.onWiFiEnable();/** wifi已开启 **/
                }
            } else {
                for(Listener listener : listeners){
                    listener.onWiFiDisable();/** wifi已关闭 **/
                }
            }
        }
    };

    public interface Listener{

        void onWiFiDisable();/** wifi已关闭 **/
        void onWiFiEnable();/** wifi已开启 **/

        void onWiFiConnected();//已连接wifi
        void onWiFiDisconnected(); //未连接wifi
    }

}
