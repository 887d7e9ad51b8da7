/*
 * Lists nearby Wi-Fi access points and lets the user connect to, disconnect from, disable or
 * forget them, then hands off to a device-connecting screen and the player. onCreate sets up three
 * broadcast receivers. The Wi-Fi state and scan-result receivers trigger scans and result
 * processing, while the connection receiver maps supplicant and network states onto the matching
 * list row through applyDetailedState. startScan asks WifiManager for a scan; when results arrive,
 * a ScanThread dedupes them, builds AccessPointItem rows, sorts them with ConnectItemComparator
 * and posts them to WifiListAdapter on the main thread. The receivers, the worker thread and the
 * click handlers share authFailed, scanning and scanThread.
 */
package com.quarero.app.common.dr.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectAdvanceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set by the supplicant receiver when a broadcast reports an authentication error.
     * applyDetailedState reads it to tell a wrong password apart from another FAILED or BLOCKED
     * state, and the dialog actions reset it to false before changing a network.
     */
    private boolean authFailed = false;

    private WifiManager wifiManager;
    private LocationManager locationManager;

    private ListView wifiListView;
    private WifiListAdapter adapter;
    private TextView messageView;
    private SwipeRefreshLayout refreshLayout;

    private BroadcastReceiver scanResultReceiver;
    private BroadcastReceiver wifiStateReceiver;
    private BroadcastReceiver connectionReceiver;

    /**
     * Created only on the scanning branch of onCreate; ScanThread posts its finished list through
     * it, so the adapter is updated on the thread that created the activity.
     */
    private Handler handler;
    /**
     * The newest result-processing thread; startScanThread marks the previous one cancelled before
     * replacing it, so only the latest run publishes its list.
     */
    private ScanThread scanThread;
    /**
     * True between onResume and onPause; showStatus shows a toast only while it is true, though
     * the on-screen message is always updated.
     */
    private boolean resumed;
    /**
     * Set by startScan and cleared when a ScanThread starts processing; clickRefresh refuses a new
     * scan while it is true.
     */
    private boolean scanning;

    /**
     * The single toast kept by showToast, so a new message cancels the previous one instead of
     * stacking.
     */
    private Toast toast;

    private SwitchCompat netBridgeSwitch;
    /**
     * Holds only the enable_net_bridge flag written by the switch.
     */
    private SharedPreferences netBridgePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_advance);

        TextView tv = (TextView) findViewById(R.id.help);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // The file name includes DrHelper's appID, so each app ID keeps its own switch value.
        netBridgePrefs = getSharedPreferences("net_bridge_" + DrHelper.get().appID(), MODE_PRIVATE);
        netBridgeSwitch = (SwitchCompat) findViewById(R.id.btn_toggle_netbridge);
        // The switch shows the stored value, falling back to DrHelper's enableNetBridge() when
        // nothing has been saved yet.
        netBridgeSwitch.setChecked(isNetBridgeEnabled());
        netBridgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNetBridgeEnabled(isChecked);
            }
        });
        // Below Android 5.0, or when DrHelper turns the feature off, the row is hidden and false
        // is stored, overwriting any earlier choice so later reads return false.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || !DrHelper.get().enableNetBridge()) {
            findViewById(R.id.ll_netbridge).setVisibility(View.GONE);
            saveNetBridgeEnabled(false);
        }

        // Three-way start: already connected goes straight to the player, disconnecting shows a
        // wait toast and closes, and otherwise the scanning UI is built. The first two branches
        // call finish() before the handler, views and receivers are assigned.
        if (DrHelper.get().isConnected()) {
            enterPlayer();
        } else if (DrHelper.get().isDisconnecting()) {
            Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            handler = new Handler();
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.wifi_swipe);
            wifiListView = (ListView) findViewById(R.id.wifi_list);
            messageView = (TextView) findViewById(R.id.wifi_msg);
            wifiListView.setOnItemClickListener(this);

            adapter = new WifiListAdapter(this);
            wifiListView.setAdapter(adapter);

            // The Wi-Fi service is taken from the application context so the manager does not hold
            // a reference to this activity.
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Used only by checkLocationEnabled on Android 6.0 and later.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            scanResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                        startScanThread(); // 完成扫描后，开始对结果进行处理（排序、去重、标识等操作）
                    }
                }
            };

            wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With WIFI_STATE_UNKNOWN as the fallback, a broadcast without the extra lands
                    // in the no-op branch.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED: // 已经关闭
                        case WifiManager.WIFI_STATE_DISABLING: // 正在关闭
                            // When Wi-Fi goes off, the list is emptied and replaced by the message
                            // view.
                            adapter.clear();
                            showMessage("WIFI开关已经关闭，请打开后再试");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED: // 已经开启
                            // The list and spinner are shown before the location check, so if
                            // location is off, checkLocationEnabled replaces them with its own
                            // message.
                            showResultList();
                            showRefreshing();
                            if (checkLocationEnabled()) {
                                startScan();
                            }
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                        case WifiManager.WIFI_STATE_ENABLING: // 正在开启
                        default:
                            break;
                    }
                }
            };

            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The three cases match the three actions added in registerReceivers.
                    switch (intent.getAction()) {
                        case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                            // For this action the platform puts the NetworkInfo in
                            // EXTRA_NETWORK_INFO, and its detailed state drives the row update.
                            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            NetworkInfo.DetailedState detailedState = netInfo.getDetailedState();
                            applyDetailedState(detailedState);
                            break;
                        }
                        case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: {
                            SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(newState);
                            // -1 is the fallback when no error extra is present, so only a
                            // reported ERROR_AUTHENTICATING takes the first branch.
                            int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                            if (supplicantError == WifiManager.ERROR_AUTHENTICATING) { // 发生了认证密码错误
                                authFailed = true;
                                // The supplicant state itself is ignored here: the row is forced
                                // to FAILED and, because authFailed is now true,
                                // applyDetailedState labels it as an authentication failure.
                                applyDetailedState(NetworkInfo.DetailedState.FAILED);
                            } else {
                                // Any supplicant broadcast without the error clears the flag, so a
                                // later FAILED from another cause shows as a plain connect
                                // failure.
                                authFailed = false;
                                applyDetailedState(detailedState);
                            }
                            break;
                        }
                        // Registered in registerReceivers, but this case does nothing.
                        case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION: {
                            break;
                        }
                    }
                }
            };
            // The Wi-Fi state broadcast is sticky, so wifiStateReceiver may fire right after
            // registration with the current state and start a scan of its own.
            registerReceivers();

            // Pull-to-refresh runs the same Wi-Fi and location checks as the first load before
            // scanning.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (ensureWifiEnabled() && checkLocationEnabled()) {
                        startScan();
                    }
                }
            });
            // When Wi-Fi is already on, startScanThread first lists whatever scan results the
            // system still holds. startScan then asks for fresh ones, and their arrival starts
            // another ScanThread through scanResultReceiver.
            if (ensureWifiEnabled() && checkLocationEnabled()) { // 开启WIFI
                startScanThread();
                startScan();
            }

            // getPreferences is private to this activity, so first_advance only records whether
            // this screen has shown its help once; the flag is cleared before the dialog opens.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            boolean firstAdvance = prefs.getBoolean("first_advance", true);
            if (firstAdvance) {
                prefs.edit().putBoolean("first_advance", false).apply();
                clickHelp(null);
            }

            // Reached only on the scanning branch, not when onCreate went to the player or
            // finished early.
            DrHelper.setAdvanceConnect(true);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        // Every resume, including the first one after onCreate, requests a fresh scan, so the list
        // is current when the user comes back from the system Wi-Fi settings.
        startScan();
        super.onResume();
    }

    /**
     * 根据连接状态，更新当前连接的SSID对应项目的状态
     */
    private void applyDetailedState(NetworkInfo.DetailedState state) {
        // Rows are matched by the SSID of the current connection, not by the network the broadcast
        // named; WifiConnector.unquoteSsid is applied before comparing with scan SSIDs.
        final String ssid = WifiConnector.unquoteSsid(wifiManager.getConnectionInfo().getSSID());
        // findItemBySsid also resets every other row to DISCONNECTED, so at most one row shows a
        // connection state.
        AccessPointItem item = findItemBySsid(ssid);
        if (item != null) {
            switch (state) {
                case CONNECTING:
                    item.state = AccessPointItem.ITEM_STATE_CONNECTING;
                    break;
                case AUTHENTICATING:
                    item.state = AccessPointItem.ITEM_STATE_AUTHENTICATING;
                    break;
                case OBTAINING_IPADDR:
                    item.state = AccessPointItem.ITEM_STATE_OBTAINING_IP;
                    break;
                case CONNECTED:
                    item.state = AccessPointItem.ITEM_STATE_CONNECTED;
                    // A successful connection rebuilds the whole list, so sorting moves the
                    // connected row to the top and saved flags are read again.
                    startScanThread(); // 连接成功，重新处理一下扫描结果
                    break;
                case DISCONNECTED:
                    item.state = AccessPointItem.ITEM_STATE_DISCONNECTED;
                    break;
                case BLOCKED:
                case FAILED:
                    // BLOCKED and FAILED share one branch; authFailed, set by the supplicant
                    // receiver, decides between a password error and a generic failure.
                    if (authFailed) {
                        item.state = AccessPointItem.ITEM_STATE_AUTH_FAILED;
                    } else {
                        item.state = AccessPointItem.ITEM_STATE_CONNECT_FAILED;
                    }
                    break;
                default:
                    break;
            }
            // The adapter holds these same item objects, so changing item.state and notifying is
            // enough to redraw the row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据SSID，找到对应的item，同时统一把其它项目的状态归零
     */
    public AccessPointItem findItemBySsid(String ssid) {
        AccessPointItem r = null;
        // A null SSID becomes the empty string, which matches no row because dedupeResults drops
        // empty SSIDs; the call then only resets every row and returns null.
        if (ssid == null) {
            ssid = "";
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            AccessPointItem item = adapter.getItem(i);
            if (item != null) {
                // dedupeResults leaves one row per SSID, so at most one row matches.
                if (ssid.equals(item.scanResult.SSID)) {
                    r = item;
                } else {
                    // Every non-matching row is forced back to DISCONNECTED, whatever state it
                    // had.
                    item.state = AccessPointItem.ITEM_STATE_DISCONNECTED;
                }
            }
        }
        return r;
    }

    /**
     * 6.0时，GPS必须打开，WIFI扫描才有可能成功
     */
    private boolean checkLocationEnabled() {
        boolean r = true;
        // Either the network or the GPS location provider is enough; the check fails, with a
        // message, only when both are off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0必须开启GPS，否则无法扫描
            // When the location service could not be obtained, the check passes.
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showMessage("扫描WIFI列表，请打开位置(GPS)开关");
                    r = false;
                }
            }
        }
        return r;
    }

    /**
     * Returns true when Wi-Fi is already on or the request to turn it on is accepted. Enabling
     * completes asynchronously, and the ENABLED case of wifiStateReceiver then scans again. Any
     * exception from the manager ends in the same message and false.
     */
    private boolean ensureWifiEnabled() {
        try {
            boolean b = wifiManager.isWifiEnabled();
            if (b) {
                return true;
            }
            if (wifiManager.setWifiEnabled(true)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMessage("WIFI开关已经关闭，请打开后再试");
        return false;
    }

    /**
     * 启动扫描
     * SCAN_RESULTS_AVAILABLE_ACTION广播接收到了之后，要处理扫描的结果，此时可以调用startScanThread
     * 用子线程来处理结果
     */
    private void startScan() {
        // The list and spinner are shown before the request. The outcome arrives later through
        // SCAN_RESULTS_AVAILABLE_ACTION, not through this call, and scanning stays true until a
        // ScanThread begins handling the results.
        showResultList();
        showRefreshing();
        scanning = true;
        wifiManager.startScan();
    }

    /**
     * 开始处理扫描结果
     */
    void startScanThread() {
        // Cancelling is cooperative: the old thread keeps running but checks cancelled at several
        // points and skips its UI update once the flag is set.
        if (scanThread != null) {
            scanThread.cancelled = true;
        }
        scanThread = new ScanThread();
        scanThread.start();
    }

    /**
     * 去掉SSID多余项，同时保信号强度最强的那一个
     */
    public void dedupeResults(List<ScanResult> list) {
        // Keeps one result per SSID, the one with the highest level in dBm, where less negative
        // means stronger: "Cam" at -70 and "Cam" at -50 reduce to the -50 entry. Results with an
        // empty SSID are dropped, and a null list is ignored. The list is rewritten in place in
        // HashMap order, which is arbitrary until sortItems runs.
        if (list != null) {
            final Map<String, ScanResult> map = new HashMap<>();
            for (ScanResult r : list) {
                // 过滤掉SSID为空的项目
                if (!TextUtils.isEmpty(r.SSID)) {
                    ScanResult existingResult = map.get(r.SSID);
                    if (existingResult == null || existingResult.level < r.level) {
                        map.put(r.SSID, r);
                    }
                }
            }
            list.clear();
            list.addAll(map.values());
        }
    }

    private void sortItems(List<AccessPointItem> list) {
        // The comparator is raw and casts both arguments, so the list must hold only
        // AccessPointItem objects.
        Collections.sort(list, new ConnectItemComparator());
    }

    private void showRefreshing() {
        // Posting puts the change on the UI thread's queue after any pending layout, so both
        // spinner helpers can be called from any thread.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示提示，同时弹出toast
     */
    private void showMessage(String msg) {
        showStatus(msg, true);
    }

    /**
     * 显示提示，同时隐藏掉扫描到的SSID列表
     */
    private void showStatus(String msg, boolean showToast) {
        // The spinner is stopped and the list hidden whether or not a toast is shown. The
        // receivers stay registered until onDestroy, so messages can arrive while the screen is
        // paused, and no toast is shown then.
        hideRefreshing();
        if (resumed) {
            if (showToast) {
                showToast(msg);
            }
        }
        refreshLayout.setVisibility(View.GONE);
        messageView.setText(msg);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示扫描到的SSID列表，同时隐藏掉提示
     */
    private void showResultList() {
        messageView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved networks open a dialog: a connected-specific one for the CONNECTED row and the
        // saved one for every other state. Unsaved networks go straight to connectItem, which may
        // ask for a password.
        final AccessPointItem item = adapter.getItem(position);
        if (item != null) {
            if (item.savedNetwork) {
                switch (item.state) {
                    case AccessPointItem.ITEM_STATE_CONNECTED:
                        showConnectedDialog(item);
                        break;
                    default:
                        showSavedDialog(item);
                }
            } else {
                connectItem(item);
            }
        }
    }

    class ConnectItemComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Any element that is not an AccessPointItem would throw ClassCastException here.
            return compareItems((AccessPointItem) lhs, (AccessPointItem) rhs);
        }

        /**
         * The result starts at -1, meaning lhs first. When only lhs is past CONNECTING, lhs goes
         * first, and when both are past CONNECTING, they compare equal. When only rhs is past
         * CONNECTING, rhs goes first. When both are
         * DISCONNECTED or CONNECTING, saved networks come before unsaved ones, and within the same
         * group the stronger signal comes first.
         */
        public int compareItems(AccessPointItem lhs, AccessPointItem rhs) {
            // Only DISCONNECTED (0) and CONNECTING (1) count as not past CONNECTING. Every other
            // state from 2 to 7, including AUTH_FAILED and SAVED_BUT_DISABLED, sorts ahead of
            // them.
            int r = -1;
            if (lhs.state <= AccessPointItem.ITEM_STATE_CONNECTING) {
                if (rhs.state > AccessPointItem.ITEM_STATE_CONNECTING) {
                    r = 1;
                } else if (lhs.savedNetwork && rhs.savedNetwork) {
                    // compareSignalLevel(rhs, lhs) is positive when rhs is stronger, which puts
                    // rhs first: with lhs at -70 dBm and rhs at -50 dBm it returns a positive
                    // value, so rhs sorts ahead.
                    r = WifiManager.compareSignalLevel(rhs.scanResult.level, lhs.scanResult.level);
                } else if (!lhs.savedNetwork && !rhs.savedNetwork) {
                    r = WifiManager.compareSignalLevel(rhs.scanResult.level, lhs.scanResult.level);
                } else if (!lhs.savedNetwork) {
                    r = 1;
                }
            } else if (rhs.state > AccessPointItem.ITEM_STATE_CONNECTING) {
                r = 0;
            }
            return r;
        }
    }

    /**
     * Backed by ArrayAdapter's own list. Resource id 0 is passed because getView inflates
     * wifi_item itself, and ScanThread's posted runnable replaces the contents with clear and
     * addAll.
     */
    class WifiListAdapter extends ArrayAdapter<AccessPointItem> {

        private LayoutInflater inflater;
        private Resources resources;

        /**
         * Caches the four child views in the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView ssidView;
            TextView guessView;
            TextView infoView;
            ImageView iconView;
        }

        public WifiListAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.ssidView = (TextView) convertView.findViewById(R.id.wifi_ssid);
                holder.guessView = (TextView) convertView.findViewById(R.id.guess_dvr);
                holder.infoView = (TextView) convertView.findViewById(R.id.wifi_info);
                holder.iconView = (ImageView) convertView.findViewById(R.id.wifi_icon);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Colors are reset on every bind because a recycled row may still carry the connected
            // color from a previous item.
            holder.ssidView.setTextColor(resources.getColor(R.color.wifi_text_normal));
            holder.infoView.setTextColor(resources.getColor(R.color.wifi_text_normal));

            AccessPointItem item = getItem(position);
            if (item != null) {
                holder.ssidView.setText(item.scanResult.SSID);
                // guessView marks SSIDs that DashcamNameMatcher accepts; INVISIBLE rather than
                // GONE keeps every row the same size.
                if (DashcamNameMatcher.matchesDashcamKeyword(item.scanResult.SSID)) {
                    holder.guessView.setVisibility(View.VISIBLE);
                } else {
                    holder.guessView.setVisibility(View.INVISIBLE);
                }
                // Saved networks show their connection-state text; unsaved ones show the security
                // name, such as PSK or OPEN.
                if (item.savedNetwork) {
                    switch (item.state) {
                        case AccessPointItem.ITEM_STATE_DISCONNECTED:
                            holder.infoView.setText("已保存");
                            break;
                        case AccessPointItem.ITEM_STATE_CONNECTING:
                            holder.infoView.setText("连接中...");
                            break;
                        case AccessPointItem.ITEM_STATE_AUTHENTICATING:
                            holder.infoView.setText("正在验证密码...");
                            break;
                        case AccessPointItem.ITEM_STATE_OBTAINING_IP:
                            holder.infoView.setText("正在获取IP...");
                            break;
                        case AccessPointItem.ITEM_STATE_CONNECTED:
                            holder.infoView.setText("已连接");
                            holder.ssidView.setTextColor(resources.getColor(R.color.wifi_text_connected));
                            holder.infoView.setTextColor(resources.getColor(R.color.wifi_text_connected));
                            break;
                        case AccessPointItem.ITEM_STATE_CONNECT_FAILED:
                            holder.infoView.setText("连接失败");
                            break;
                        case AccessPointItem.ITEM_STATE_AUTH_FAILED:
                            holder.infoView.setText("身份验证失败(密码错误)");
                            break;
                        case AccessPointItem.ITEM_STATE_SAVED_BUT_DISABLED:
                            holder.infoView.setText("已保存（停用）");
                            break;
                    }
                } else {
                    holder.infoView.setText(item.securityName);
                }
                holder.iconView.setImageResource(item.signalIcon);
            } else {
                // A null item gets placeholder text and the weakest open-network icon.
                holder.ssidView.setText("UNKNOWN");
                holder.infoView.setText("UNKNOWN");
                holder.iconView.setImageResource(R.drawable.wifi_icon_n_0);
            }
            return convertView;
        }
    }

    /**
     * Inner, non-static class so its constructor can use the activity's wifiManager; ScanThread
     * builds one per deduped scan result on its worker thread. The state values are ordered, and
     * compareItems treats anything above ITEM_STATE_CONNECTING as past connecting, so renumbering
     * them changes the sort order.
     */
    class AccessPointItem {
        public static final int ITEM_STATE_DISCONNECTED = 0;
        public static final int ITEM_STATE_CONNECTING = 1;
        public static final int ITEM_STATE_AUTHENTICATING = 2;
        public static final int ITEM_STATE_AUTH_FAILED = 3;
        public static final int ITEM_STATE_OBTAINING_IP = 4;
        public static final int ITEM_STATE_CONNECT_FAILED = 5;
        public static final int ITEM_STATE_CONNECTED = 6;
        public static final int ITEM_STATE_SAVED_BUT_DISABLED = 7;

        public ScanResult scanResult;

        public int state = ITEM_STATE_DISCONNECTED;

        public int securityType;
        public String securityName;
        public int signalIcon;
        public String signalLabel;

        /**
         * True when WifiConnector.findConfiguration returned a configuration for this scan result;
         * onItemClick and getView both branch on it.
         */
        private boolean savedNetwork;

        public AccessPointItem(ScanResult scanResult) {
            this.scanResult = scanResult;
            this.securityType = WifiConnector.getSecurityType(scanResult);
            // Order matters: computeSecurityName and computeSignalIcon both read securityType, so
            // it is set first, and computeSignalIcon also fills signalLabel.
            this.securityName = computeSecurityName();
            this.signalIcon = computeSignalIcon();
            WifiConfiguration configuration = WifiConnector.findConfiguration(wifiManager, scanResult);
            savedNetwork = (configuration != null);
            state = ITEM_STATE_DISCONNECTED;
            if (configuration != null) {
                // A saved but disabled configuration starts as SAVED_BUT_DISABLED; ScanThread may
                // still override that with CONNECTED or CONNECTING for the current SSID.
                if (configuration.status == WifiConfiguration.Status.DISABLED) {
                    state = ITEM_STATE_SAVED_BUT_DISABLED;
                }
            }
        }

        private String computeSecurityName() {
            String name;
            // Maps four platform security constants to short labels; any other value reads
            // UNKNOWN.
            switch (this.securityType) {
                case WifiConfiguration.SECURITY_TYPE_WEP:
                    name = "WEP";
                    break;
                case WifiConfiguration.SECURITY_TYPE_PSK:
                    name = "PSK";
                    break;
                case WifiConfiguration.SECURITY_TYPE_EAP:
                    name = "EAP";
                    break;
                case WifiConfiguration.SECURITY_TYPE_OPEN:
                    name = "OPEN";
                    break;
                default:
                    name = "UNKNOWN";
                    break;
            }
            return name;
        }

        private int computeSignalIcon() {
            int r = R.drawable.wifi_icon_n_0;
            // calculateSignalLevel buckets the RSSI into levels 0 (weakest) to 4 (strongest). Each
            // level picks a label and an icon, from the n_ set for open networks or the s_ set for
            // every other security type.
            switch (WifiManager.calculateSignalLevel(scanResult.level, 5)) {
                case 0:
                    this.signalLabel = "非常弱";
                    r = this.securityType == WifiConfiguration.SECURITY_TYPE_OPEN
                            ? R.drawable.wifi_icon_n_0
                            : R.drawable.wifi_icon_s_0;
                    break;
                case 1:
                    this.signalLabel = "较弱";
                    r = this.securityType == WifiConfiguration.SECURITY_TYPE_OPEN
                            ? R.drawable.wifi_icon_n_1
                            : R.drawable.wifi_icon_s_1;
                    break;
                case 2:
                    this.signalLabel = "一般";
                    r = this.securityType == WifiConfiguration.SECURITY_TYPE_OPEN
                            ? R.drawable.wifi_icon_n_2
                            : R.drawable.wifi_icon_s_2;
                    break;
                case 3:
                    this.signalLabel = "较强";
                    r = this.securityType == WifiConfiguration.SECURITY_TYPE_OPEN
                            ? R.drawable.wifi_icon_n_3
                            : R.drawable.wifi_icon_s_3;
                    break;
                case 4:
                    this.signalLabel = "非常强";
                    r = this.securityType == WifiConfiguration.SECURITY_TYPE_OPEN
                            ? R.drawable.wifi_icon_n_4
                            : R.drawable.wifi_icon_s_4;
                    break;
                default:
                    // Keeps the level-0 open icon that r started with.
                    this.signalLabel = "未知";
                    break;
            }
            return r;
        }
    }

    /**
     * Runs off the main thread, so result lists and per-result configuration lookups don't block
     * the UI; only the final adapter update is posted back through handler.
     */
    class ScanThread extends Thread {

        boolean cancelled = false;

        @Override
        public void run() {
            scanning = true;
            if (scanning) {
                // Clearing scanning here lets clickRefresh accept a new refresh while these
                // results are still being processed.
                scanning = false;
                List<ScanResult> scanResults = wifiManager.getScanResults();
                dedupeResults(scanResults);
                if (!cancelled) {
                    // 获取当前连接的SSID，用于标识列表中对应的ITEM项
                    String currentConnectedSSID = WiFiUtils.getInstance().getSafeSSID();
                    // Checked again after the SSID lookup, because a newer thread may have started
                    // in the meantime.
                    if (!cancelled) {
                        final List<AccessPointItem> items = new ArrayList<>();
                        for (ScanResult r : scanResults) {
                            AccessPointItem item = new AccessPointItem(r);
                            items.add(item);

                            // The row for the current SSID is marked CONNECTED or CONNECTING from
                            // WiFiUtils' view of the link, so a list rebuilt after connecting
                            // keeps that row highlighted.
                            if (r.SSID.equals(currentConnectedSSID)) {
                                if (WiFiUtils.getInstance().isWifiConnected()) {
                                    item.state = AccessPointItem.ITEM_STATE_CONNECTED;
                                } else if (WiFiUtils.getInstance().isWifiConnecting()) {
                                    item.state = AccessPointItem.ITEM_STATE_CONNECTING;
                                }
                            }
                            // A cancel mid-loop stops building, and the checks below then drop the
                            // partial list.
                            if (cancelled) {
                                break;
                            }
                        }
                        // Sorting happens on the worker thread, on a list the adapter doesn't hold
                        // yet.
                        sortItems(items);
                        if (!cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideRefreshing();
                                    // Checked once more on the main thread, since a newer
                                    // ScanThread may have started between the post and its
                                    // execution; the spinner is hidden either way.
                                    if (!cancelled) {
                                        adapter.clear();
                                        // Wi-Fi may have been turned off during processing; the
                                        // list then stays cleared and a status line shows without
                                        // a toast.
                                        if (wifiManager.isWifiEnabled()) {
                                            adapter.addAll(items);
                                            int count = adapter.getCount();
                                            // When deduping leaves no results, the retry message
                                            // replaces the empty list.
                                            if (count == 0) {
                                                showMessage("未发现WIFI热点，请点击重试");
                                            } else {
                                                showResultList();
                                            }
                                        } else {
                                            showStatus("WIFI开关已经关闭，请打开后再试", false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示toast，只保留一个，不会太多
     */
    private void showToast(final String msg) {
        // runOnUiThread makes this callable from the scan thread or receivers; the previous toast
        // is cancelled first, so at most one toast from this method is visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(ConnectAdvanceActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 显示toast，只保留一个，不会太多
     */
    private void showToastRes(int resID) {
        showToast(getString(resID));
    }

    /**
     * 尝试连接
     */
    private void connectItem(final AccessPointItem item) {
        final ScanResult scanResult = item.scanResult;
        // Open networks connect at once with a null password, and WEP and PSK ask for a password
        // first. Any other type, EAP included, sends the user to the system Wi-Fi settings. A
        // false result from WifiConnector.connect shows the reconnect hint.
        switch (item.securityType) {
            case WifiConfiguration.SECURITY_TYPE_OPEN:
                item.state = AccessPointItem.ITEM_STATE_CONNECTING;
                boolean r = WifiConnector.connect(wifiManager, scanResult, null);
                if (r) {
                    showToast("连接中，请稍候...");
                } else {
                    showToast("连接失败");
                    showReconnectHintDialog(scanResult.SSID);
                }
                break;
            case WifiConfiguration.SECURITY_TYPE_WEP:
            case WifiConfiguration.SECURITY_TYPE_PSK:
                showPasswordDialog(scanResult.SSID, "请输入密码", "请输入密码！", new PasswordCallback() {
                    @Override
                    public void onSubmitted(String password) {
                        item.state = AccessPointItem.ITEM_STATE_CONNECTING;
                        boolean r = WifiConnector.connect(wifiManager, scanResult, password);
                        if (r) {
                            showToast("连接中，请稍候...");
                        } else {
                            showToast("连接失败");
                            showReconnectHintDialog(scanResult.SSID);
                        }
                        // The list is rebuilt after a password attempt, so each row's saved flag
                        // is read again from the configurations.
                        startScanThread();
                    }
                });
                break;
            default:
                showToast("无法识别的网络安全类型");
                openWifiSettings();
                break;
        }
    }

    private void showConnectedDialog(final AccessPointItem item) {
        // The dialog is shown first so its window exists; the window's content is then replaced
        // with the custom layout and its default background removed.
        final AlertDialog dialog = new AlertDialog.Builder(ConnectAdvanceActivity.this).show();
        View view = LayoutInflater.from(ConnectAdvanceActivity.this).inflate(R.layout.wifi_connected_info_dialog, null, false);
        TextView title = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        title.setText(item.scanResult.SSID);
        TextView status = (TextView) view.findViewById(R.id.wifi_dialog_status);
        TextView single = (TextView) view.findViewById(R.id.wifi_dialog_single);
        TextView security = (TextView) view.findViewById(R.id.wifi_dialog_security);
        status.setText("状态：已连接");
        single.setText("信号：" + item.signalLabel);
        security.setText("安全性：" + item.securityName);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        // Here btn_disable disables the network, btn_sure disconnects from it and btn_cancel only
        // closes.
        TextView disable = (TextView) view.findViewById(R.id.btn_disable);
        TextView connect = (TextView) view.findViewById(R.id.btn_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                authFailed = false;
                // authFailed is cleared first so an old password error doesn't label the next
                // FAILED state. Each action then rebuilds the list, and a false result shows the
                // reconnect hint.
                boolean dr = WifiConnector.disableNetwork(wifiManager, item.scanResult);
                if (!dr) {
                    showReconnectHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                authFailed = false;
                boolean dr = WifiConnector.disconnect(wifiManager, item.scanResult);
                if (!dr) {
                    showReconnectHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setContentView(view);
        }
    }

    private void showSavedDialog(final AccessPointItem item) {
        final AlertDialog dialog = new AlertDialog.Builder(ConnectAdvanceActivity.this).show();
        View view = LayoutInflater.from(ConnectAdvanceActivity.this).inflate(R.layout.wifi_saved_info_dialog, null, false);
        TextView title = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        title.setText(item.scanResult.SSID);
        TextView status = (TextView) view.findViewById(R.id.wifi_dialog_status);
        TextView single = (TextView) view.findViewById(R.id.wifi_dialog_single);
        TextView security = (TextView) view.findViewById(R.id.wifi_dialog_security);
        status.setText("状态：已保存");
        single.setText("信号：" + item.signalLabel);
        security.setText("安全性：" + item.securityName);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView disable = (TextView) view.findViewById(R.id.btn_disable);
        // In this dialog btn_cancel forgets the network, btn_disable disables it and btn_sure
        // connects with the stored configuration.
        TextView connect = (TextView) view.findViewById(R.id.btn_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                authFailed = false;
                boolean dr = WifiConnector.forget(wifiManager, item.scanResult);
                if (!dr) {
                    showReconnectHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });
        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                authFailed = false;
                boolean dr = WifiConnector.disableNetwork(wifiManager, item.scanResult);
                if (!dr) {
                    showReconnectHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The null password relies on the saved configuration; only this row's state is
                // updated and redrawn, not the whole list.
                boolean dr = WifiConnector.connect(wifiManager, item.scanResult, null);
                if (dr) {
                    item.state = AccessPointItem.ITEM_STATE_CONNECTING;
                    showToast("连接中，请稍候...");
                } else {
                    showToast("连接失败");
                    showReconnectHintDialog(item.scanResult.SSID);
                }
                adapter.notifyDataSetChanged();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            window.setContentView(view);
        }
    }

    private void showUnsupportedDialog(String ssid) {
        // Shown by clickConnect when WifiConnector.connectSaved fails. The positive button falls
        // back to ConnectingActivity and the other opens Wi-Fi settings; back and outside touches
        // also dismiss it.
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("[" + ssid + "]不满足高级连接要求")
                .setSubMsg("提示：可以选择“继续连接”以普通方式连接记录仪 或 按以下步骤重新连接记录仪WiFi\n\n" +
                        "\n（以下操作需要记录仪WiFi密码）" +
                        "\n\n1. 清除连接信息：前往手机WiFi设置，点击或长按记录仪WiFi名称，选择忘记网络/不保存/清除" +
                        "\n\n2. 重新连接WiFi：回到当前页面，选择记录仪WiFi，输入密码完成WiFi连接")
                .setPositiveButton("继续连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startConnectingActivity(); // 直接开始普通连接
                    }
                }).setNegativeButton("打开WiFi设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWifiSettings();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    void showReconnectHintDialog(String ssid) {
        // Same steps without a continue option; it is not cancelable, so the user must press one
        // of the two buttons.
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("[" + ssid + "]不满足高级连接要求")
                .setSubMsg("按以下步骤重新连接记录仪WiFi" +
                        "\n（以下操作需要记录仪WiFi密码）" +
                        "\n\n1. 清除连接信息：前往手机WiFi设置，点击或长按记录仪WiFi名称，选择忘记网络/不保存/清除" +
                        "\n\n2. 连接记录仪WiFi：回到当前页面，选择记录仪WiFi，输入密码完成WiFi连接")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("打开WiFi设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openWifiSettings();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callers subclass it and override only what they need, since both methods do nothing by
     * default; connectItem overrides only onSubmitted.
     */
    class PasswordCallback {
        public void onSubmitted(String password) {

        }

        public void onCancelled(String password) {

        }
    }

    private void showPasswordDialog(String title, String hint, final String requestMessage, final PasswordCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_pwd_input_dialog, null, false);
        TextView titleView = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        titleView.setText(title);
        final EditText input = (EditText) view.findViewById(R.id.wifi_dialog_pwd);
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView connect = (TextView) view.findViewById(R.id.btn_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancelled(input.getText().toString());
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = input.getText().toString();
                // An empty entry shows requestMessage when one is given; otherwise any entry
                // shorter than 8 characters shows password_too_short. The dialog stays open in
                // both cases, so "abc" is refused and "abcdefgh" is submitted.
                if (!TextUtils.isEmpty(requestMessage) && TextUtils.isEmpty(pwd)) {
                    showToast(requestMessage);
                    return;
                }
                if (pwd.length() < 8) {
                    showToastRes(R.string.password_too_short);
                    return;
                }
                dialog.dismiss();
                callback.onSubmitted(pwd);
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // The content is replaced after show, so clearing FLAG_ALT_FOCUSABLE_IM and requesting
            // a visible soft input is what lets the keyboard appear for the EditText.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawable(null);
            window.setContentView(view);
        }
    }

    /**
     * 直接进入普通模式
     */
    public void clickNormal(View v) {
        // Stores advance=false in the connect_type preferences, opens ConnectActivity, closes this
        // screen and then logs an analytics event.
        SharedPreferences prefs = getSharedPreferences("connect_type", MODE_PRIVATE);
        prefs.edit().putBoolean("advance", false).apply();
        startActivity(new Intent(this, ConnectActivity.class));
        finish();
        MobclickAgent.onEvent(this, "click_ordinary_connect_page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void registerReceivers() {
        // Wi-Fi state and scan results each get their own receiver; the three connection actions
        // share one filter and connectionReceiver.
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        registerReceiver(connectionReceiver, filter);
    }

    private void unregisterReceivers() {
        // Each receiver is null when onCreate finished early, so each one is checked before
        // unregistering.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
        }
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    public void clickBack(View target) {
        finish();
    }

    public void clickMsg(View target) {
        if (ensureWifiEnabled() && checkLocationEnabled()) {
            startScan();
        }
    }

    public void clickWifiSettings(View target) {
        openWifiSettings();
    }

    public void clickRefresh(View target) {
        // While a scan is pending, a tap only shows a toast; otherwise the same Wi-Fi and location
        // checks as pull-to-refresh run first.
        if (scanning) {
            showToast("正在扫描，请稍等...");
        } else {
            if (ensureWifiEnabled() && checkLocationEnabled()) {
                startScan();
            }
        }
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK starts the system settings screen in its own task; onResume rescans when the
        // user returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startConnectingActivity uses. The player opens only when
        // ConnectingActivity returned RESULT_OK and DrHelper reports a connection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (DrHelper.get().isConnected()) {
                enterPlayer();
            }
        }
    }

    private void enterPlayer() {
        // DrHelper decides between its media list screen and PlayActivity; this screen closes
        // either way.
        if (DrHelper.get().noPlayActivity()) {
            DrHelper.get().startMediaListVideo(this);
        } else {
            startActivity(new Intent(this, PlayActivity.class));
        }
        finish();
    }

    private void startConnectingActivity() {
        startActivityForResult(new Intent(this, ConnectingActivity.class), 1);
    }

    public void clickConnect(View target) {
        MobclickAgent.onEvent(this, "click_advanced_connect_device");
        // With Wi-Fi on and a link up, connectSaved gets the current SSID and BSSID; success opens
        // ConnectingActivity and failure explains the advanced-connect requirement. Without a
        // link, a saved device network still lets ConnectingActivity try; otherwise the user is
        // asked to connect first. With Wi-Fi off, only wifi_need_open is shown.
        if (WiFiUtils.getInstance().isWifiEnabled()) {
            // 必须先连接上wifi
            if (WiFiUtils.getInstance().isWifiConnected()) {
                String ssid = WiFiUtils.getInstance().getSSID();
                String bssid = WiFiUtils.getInstance().getBSSID();
                if (WifiConnector.connectSaved(wifiManager, ssid, bssid)) {
                    startConnectingActivity();
                } else {
                    showUnsupportedDialog(ssid);
                }
            } else if (DrHelper.hasSavedNetwork()) {
                Toast.makeText(this, "正在尝试连接上次使用的记录仪...", Toast.LENGTH_SHORT).show();
                startConnectingActivity();
            } else {
                Toast.makeText(this, "请先连接记录仪WiFi热点", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.wifi_need_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onCreate also calls this with null on the first visit, which works because the view argument
     * is unused. The dialog is not cancelable, and an analytics event is logged after it opens.
     */
    public void clickHelp(View target) {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("什么是智行高级连接？")
                .setSubMsg("提示：如果你不确定如何使用智行高级连接功能，请点击右上角“普通”按钮切换到正常连接模式" +
                        "\n\n智行高级连接提供更全面的连接功能：" +
                        "\n\n1. 一键连接：成功连接记录仪后，下次连接时只需点击“连接设备”按钮即可。" +
                        "\n\n2. 停用记录仪WiFi：有效避免上车时手机自动连接到记录仪WiFi热点导致手机失去互联网访问能力。" +
                        "\n\n3. 停用其它WiFi：避免手机自动连接到其它非记录仪热点导致连接不稳定。" +
                        "\n\n4. 智能识别WiFi热点：辅助用户识别记录仪WiFi，更方便的完成连接。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
        MobclickAgent.onEvent(this, "click_advanced_connect_explain");
    }

    public void clickNetBridgeDes(View target) {
        // Explains the net bridge switch; it is not cancelable, so only the button closes it.
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("提示")
                .setSubMsg("一种使WiFi和移动网络共存的“黑科技”，在连接记录仪的同时，可以使用数据流量上网（如使用微信、微博等）")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Read once in onCreate to set the switch's starting position.
     */
    private boolean isNetBridgeEnabled() {
        return netBridgePrefs.getBoolean("enable_net_bridge", DrHelper.get().enableNetBridge());
    }

    /**
     * apply() writes asynchronously; called from the switch listener and from onCreate when the
     * feature is unavailable.
     */
    private void saveNetBridgeEnabled(boolean enabled) {
        netBridgePrefs.edit().putBoolean("enable_net_bridge", enabled).apply();
    }
}
