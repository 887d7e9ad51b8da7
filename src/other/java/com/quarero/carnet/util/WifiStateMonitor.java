/*
 * Reports WiFi changes to registered listeners in two ways. A broadcast receiver for
 * WIFI_STATE_CHANGED_ACTION calls onWiFiEnable or onWiFiDisable. A background thread compares the
 * connection flag and network id every CHECK_TIME ms and calls onWiFiConnected or
 * onWiFiDisconnected when either changes. start() first calls stop(), then takes the current state
 * as the baseline, so only later changes are reported. Connection callbacks run on the polling
 * thread, not the main thread.
 */
package com.quarero.carnet.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.quarero.carnet.m.main.kit.ContextForever;

import java.util.ArrayList;
import java.util.List;

public class WifiStateMonitor {
	private static final String TAG = "WiFiStateMonitor";

	public static WifiStateMonitor create() {
		return new WifiStateMonitor();
	}
	public static interface Listener {
		void onWiFiEnable();
		void onWiFiDisable();
		void onWiFiConnected();
		void onWiFiDisconnected();
	}

	private List<Listener> listeners;

	private boolean lastConnect;
	private int lastNetworkId;

	/**
	 * Polling interval in ms: a disconnect and reconnect to the same network within one 800 ms gap
	 * can go unseen.
	 */
	private static long CHECK_TIME = 800;
	private Thread wifiStateThread;

	/**
	 * Picks the callback from WiFiUtils' current enabled state rather than the intent extras, so
	 * every broadcast, including repeated ones, yields exactly one callback.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WiFiUtils.getInstance().isWifiEnabled()) {
				for (Listener listener : listeners) {
					listener.onWiFiEnable();
				}
			} else {
				for (Listener listener : listeners) {
					listener.onWiFiDisable();
				}
			}
		}
	};

	private WifiStateMonitor() {
		listeners = new ArrayList<>();
	}

	public void addListener(Listener l) {
		listeners.add(l);
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	public void start() {
		stop();

		// Seeding the baseline here keeps the first poll from firing a callback when nothing has
		// changed.
		lastConnect = WiFiUtils.getInstance().isWifiConnected();
		lastNetworkId = WiFiUtils.getInstance().getNetworkId();
		wifiStateThread = new Thread() {
			@Override
			public void run() {
				// Polls the connection state until stop() clears the thread reference
				while (wifiStateThread != null) {
					TimaUtils.sleep(CHECK_TIME);

					boolean newConnect = WiFiUtils.getInstance().isWifiConnected();
					int newNetworkID = WiFiUtils.getInstance().getNetworkId();
					// A switch between networks also counts as a change, e.g. connected with id 3,
					// then connected with id 5, calls onWiFiConnected again.
					if (lastConnect != newConnect || lastNetworkId != newNetworkID) {
						lastConnect = newConnect;
						lastNetworkId = newNetworkID;
						Log.d(TAG, "newConnect:" + newConnect + ", newNetworkID:" + newNetworkID);
						for (Listener listener : listeners) {
							if (newConnect) {
								listener.onWiFiConnected();
							} else {
								listener.onWiFiDisconnected();
							}
						}
					}
				}
			}
		};
		wifiStateThread.start();
		// This action is a sticky broadcast, so registering normally delivers the current enabled
		// state at once.
		ContextForever.get().registerReceiver(wifiStateReceiver,
				new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	public void stop() {
		// The first start() reaches here before anything is registered, and unregistering an
		// unknown receiver throws, so the exception is swallowed.
		try {
			ContextForever.get().unregisterReceiver(wifiStateReceiver);
		} catch (Exception e) {
		}

		if (wifiStateThread != null) {
			Thread t = wifiStateThread;
			// Clearing the field before interrupting makes the loop condition fail, and join then
			// waits until the old thread has left its loop.
			wifiStateThread = null;
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
