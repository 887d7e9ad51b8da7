/*
 * Lists nearby Wi-Fi networks, lets the user connect to, disable, disconnect from or forget them,
 * and then hands off to the connecting and playback screens. Wi-Fi broadcasts drive the flow: a
 * scan-results broadcast starts a ScanThread, which reads and de-duplicates the results off the
 * main thread, wraps them as WifiItem, sorts them with SignalComparator and posts the list into
 * WifiListAdapter through the main-thread handler. Supplicant and network-state broadcasts update
 * the state of the one item whose SSID matches the current connection. Starting a new ScanThread
 * marks the previous one cancelled, so a stale list is dropped. Receivers are registered in
 * onCreate and unregistered in onDestroy, and most scan triggers first pass ensureWifiEnabled and
 * checkLocationEnabled.
 */
package com.quarero.app.common.dr.connect;

import android.app.AlertDialog;
import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.play.PlayActivity;
import com.quarero.carnet.m.main.fake.ReInitDeviceCheck;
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

/**
 * WIFI连接界面
 */
public class ConnectAdvanceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for ConnectingActivity; a RESULT_OK reply with DrHelper reporting connected
     * leads to the playback page in onActivityResult.
     */
    private static final int REQUEST_CONNECTING = 1;
    /**
     * Request code handed to ReInitDeviceCheck; a RESULT_OK reply under this code starts
     * ConnectingActivity in onActivityResult.
     */
    private static final int REQUEST_RETRY = 2;

    private SwipeRefreshLayout swipeRefresh;
    private ListView wifiList;
    private TextView msgView;

    private WifiManager wifiManager;
    private LocationManager locationManager;
    private WifiListAdapter adapter;
    private BroadcastReceiver scanResultReceiver;
    private BroadcastReceiver wifiStateReceiver;
    private BroadcastReceiver supplicantReceiver;
    /**
     * Set by startScan and cleared by ScanThread; clickRefresh reads it to refuse a second manual
     * scan while one is pending.
     */
    private boolean scanning;
    /**
     * Created in onCreate on the main thread, so runnables that ScanThread posts through it touch
     * the adapter and views on the UI thread.
     */
    private Handler handler;
    /**
     * The newest scan thread; startScanThread flags the previous one as cancelled before replacing
     * it.
     */
    private ScanThread scanThread;

    /**
     * True between onResume and onPause; showMsgView only toasts while it is true, so no toast
     * appears while the screen is in the background.
     */
    private boolean resumed;
    private Toast currentToast;
    /**
     * Set by the supplicant receiver when it reports an authentication error, and reset by the
     * dialog actions; updateItemState reads it to turn a FAILED or BLOCKED state into
     * STATE_PASSWORD_ERROR instead of STATE_FAILED.
     */
    private boolean passwordError = false;

    /**
     * Per-app preference file holding the "enable_net_bridge" flag, opened in onCreate before the
     * switch reads it.
     */
    private SharedPreferences prefs;
    private SwitchCompat netBridgeSwitch;

    /**
     * Maps a network DetailedState onto the list item of the currently connected SSID.
     * refreshXScanResults first resets every other item to idle and returns the matching one, or
     * null, in which case nothing changes. States not listed in the switch, such as scanning,
     * leave the item's state as it was but still redraw the list.
     */
    private void updateItemState(NetworkInfo.DetailedState info) {
        WifiInfo ci = wifiManager.getConnectionInfo();
        String ssid = ci.getSSID();
        // Strips the surrounding quotes that the platform may add to the connection SSID, so it
        // can match the unquoted ScanResult.SSID stored in the items.
        ssid = Connector.removeQuotedString(ssid);
        WifiItem item = refreshXScanResults(ssid);
        if (item != null) {
            switch (info) {
                case CONNECTING:
                    item.state = WifiItem.STATE_CONNECTING;
                    break;
                case AUTHENTICATING:
                    item.state = WifiItem.STATE_AUTHENTICATING;
                    break;
                case OBTAINING_IPADDR:
                    item.state = WifiItem.STATE_OBTAINING_IP;
                    break;
                case CONNECTED:
                    item.state = WifiItem.STATE_CONNECTED;
                    // A finished connection rebuilds the whole list, so connection and saved flags
                    // come from fresh scan and configuration data.
                    startScanThread();
                    break;
                case DISCONNECTED:
                    item.state = WifiItem.STATE_IDLE;
                    break;
                case FAILED:
                case BLOCKED:
                    // The authentication-error branch of the supplicant receiver sets
                    // passwordError to true and then passes FAILED, which lands here and shows the
                    // password-error text.
                    if (passwordError) {
                        item.state = WifiItem.STATE_PASSWORD_ERROR;
                    } else {
                        item.state = WifiItem.STATE_FAILED;
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a connection for a network with no saved configuration, chosen by its security type.
     * Open networks connect at once with a null password. WEP and PSK first ask for a password,
     * and the callback only runs once the dialog accepts one of at least 8 characters. Any other
     * type, EAP included, cannot be handled here, so the system Wi-Fi settings are opened instead.
     */
    private void connectItem(final WifiItem item) {
        final ScanResult scanResult = item.scanResult;
        switch (item.securityType) {
            case Connector.SECURITY_NONE:
                item.state = WifiItem.STATE_CONNECTING;
                if (Connector.connectWifi(wifiManager, scanResult, null)) {
                    toast("连接中，请稍候...");
                } else {
                    toast("连接失败");
                    // A false return from Connector sends the user to the hint dialog that
                    // explains how to clear and re-enter the network in system settings.
                    showSavedNetworkHintDialog(scanResult.SSID);
                }
                break;
            case Connector.SECURITY_WEP:
            case Connector.SECURITY_PSK:
                showPasswordDialog(scanResult.SSID, "请输入密码", "请输入密码！", new PasswordCallback() {
                    @Override
                    public void onConfirm(String password) {
                        item.state = WifiItem.STATE_CONNECTING;
                        if (Connector.connectWifi(wifiManager, scanResult, password)) {
                            toast("连接中，请稍候...");
                        } else {
                            toast("连接失败");
                            showSavedNetworkHintDialog(scanResult.SSID);
                        }
                        // Rebuilds the list after the attempt so the item states come from fresh
                        // data.
                        startScanThread();
                    }
                });
                break;
            default:
                toast("无法识别的网络安全类型");
                openWifiSettings();
                break;
        }
    }

    /**
     * Orders the items in place with SignalComparator; ScanThread calls it on its own list before
     * posting, so the adapter only ever receives a sorted list.
     */
    private void sortResults(List<WifiItem> xScanResult) {
        Collections.sort(xScanResult, new SignalComparator());
    }

    /**
     * Check if WIFI is on, turn it on if it's off
     *
     * @return WIFI is on.
     */
    private boolean ensureWifiEnabled() {
        try {
            if (wifiManager.isWifiEnabled()) {
                return true;
            }

            if (wifiManager.setWifiEnabled(true)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showMsgView("WIFI开关已经关闭，请打开后再试");

        return false;
    }

    /**
     * Reads the flag written by the switch listener and by onCreate; it defaults to false when the
     * key has never been stored.
     */
    private boolean isNetBridgeEnabled() {
        return prefs.getBoolean("enable_net_bridge", false);
    }

    /**
     * From Android M, scan results need location, so the check passes only when the network or GPS
     * provider is on; with both off it shows a message and returns false. It also returns true
     * when no LocationManager was obtained, and always on older releases.
     */
    private boolean checkLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (locationManager == null) {
                return true;
            }
            boolean net = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (net == false && gps == false) {
                showMsgView("扫描WIFI列表，请打开位置(GPS)开关");
                return false;
            }
            return true;
        }

        return true;
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets the settings screen open as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The three receivers must be created before this call; onCreate builds them first and then
     * registers, so broadcasts that arrive during the first scan are handled.
     */
    private void registerWifiReceivers() {
        this.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        this.registerReceiver(scanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        registerReceiver(supplicantReceiver, filter);
    }

    /**
     * apply() writes asynchronously, so a read right afterwards through the same SharedPreferences
     * object already sees the new value.
     */
    private void saveNetBridgeEnabled(boolean flag) {
        prefs.edit().putBoolean("enable_net_bridge", flag).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_advance);


        TextView help = findViewById(R.id.help);
        help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The file name carries the app ID from DrHelper, so each app ID keeps its own net-bridge
        // flag.
        prefs = getSharedPreferences("net_bridge_" + DrHelper.get().appID(), MODE_PRIVATE);
        netBridgeSwitch = findViewById(R.id.btn_toggle_netbridge);
        netBridgeSwitch.setChecked(isNetBridgeEnabled());
        netBridgeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveNetBridgeEnabled(isChecked);
            }
        });

        // Below Lollipop, or when DrHelper disables the feature, the switch row is hidden and the
        // stored flag is forced to false, so an earlier true value does not persist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !DrHelper.get().enableNetBridge()) {
            findViewById(R.id.ll_netbridge).setVisibility(View.GONE);
            saveNetBridgeEnabled(false);
        }

        // An existing connection skips this screen and goes to playback; returning here leaves the
        // receivers null, which is why unregisterReceivers checks each one for null.
        if (DrHelper.get().isConnected()) {
            enterPlayPage();
            return;
        } else if (DrHelper.get().isDisconnecting()) {
            // While DrHelper reports a disconnect in progress the screen closes, with a toast,
            // instead of scanning.
            Toast.makeText(this, "处理中，请稍后...", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        handler = new Handler();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.wifi_swipe);
        wifiList = (ListView) findViewById(R.id.wifi_list);
        msgView = (TextView) findViewById(R.id.wifi_msg);

        wifiList.setOnItemClickListener(this);
        adapter = new WifiListAdapter(this);
        wifiList.setAdapter(adapter);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Any scan-results broadcast only starts a ScanThread, which reads the results itself.
        scanResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    startScanThread();
                }
            }
        };

        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // WIFI_STATE_UNKNOWN is the default when the extra is missing and falls into the
                // default branch, which does nothing.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        hideMsgView();
                        showRefresh();
                        // Only the location check is needed here, because this branch runs when
                        // Wi-Fi has just been switched on.
                        if (checkLocationEnabled()) {
                            startScan();
                        }
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_DISABLING:
                        // Turning Wi-Fi off empties the list at once, without waiting for a scan.
                        adapter.clear();
                        showMsgView("WIFI开关已经关闭，请打开后再试");
                        break;
                    default:
                        break;
                }
            }
        };

        supplicantReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: {
                        NetworkInfo.DetailedState info;
                        // -1 is the default when no supplicant error is attached; only
                        // ERROR_AUTHENTICATING takes the password-error path.
                        int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        if (error == WifiManager.ERROR_AUTHENTICATING) {
                            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                            info = WifiInfo.getDetailedStateOf(state);
                            passwordError = true;
                            // The authentication error is reported as FAILED whatever the new
                            // supplicant state is, so updateItemState shows the password-error
                            // text.
                            updateItemState(NetworkInfo.DetailedState.FAILED);
                        } else {
                            // Any other supplicant change clears the password-error flag before
                            // its state is applied.
                            passwordError = false;
                            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                            info = WifiInfo.getDetailedStateOf(state);
                            updateItemState(info);
                        }
                    }
                    break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                        NetworkInfo.DetailedState ds;
                        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // This path leaves passwordError untouched, so a later FAILED state from
                        // the network info still shows as a password error until a supplicant
                        // change clears the flag.
                        ds = ni.getDetailedState();
                        updateItemState(ds);
                    }
                    break;
                    case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:

                        break;
                }
            }
        };

        registerWifiReceivers();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ensureWifiEnabled() && checkLocationEnabled()) {
                    startScan();
                }
            }
        });

        // The initial startScanThread shows the results the platform already holds while startScan
        // asks for fresh ones; the results broadcast then rebuilds the list again.
        if (ensureWifiEnabled() && checkLocationEnabled()) {
            startScanThread();
            startScan();
        }

        // The activity's own preference file, not the net-bridge file in the field of the same
        // name, records whether the help dialog was already shown. The first visit therefore opens
        // it once, passing a null view.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean firstAdvance = prefs.getBoolean("first_advance", true);
        if (firstAdvance) {
            prefs.edit().putBoolean("first_advance", false).apply();
            clickHelp(null);
        }
        DrHelper.setAdvanceConnect(true);
    }

    /**
     * Cancellation is only a flag: the old thread stops at its next check of cancelled, and a
     * runnable it already posted does nothing if the flag was set before it runs. Callers run on
     * the main thread, and so does that posted runnable.
     */
    private void startScanThread() {
        if (scanThread != null) {
            scanThread.cancelled = true;
        }
        scanThread = new ScanThread();
        scanThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, matching registration in onCreate, so the receivers are not
        // left attached after the activity is gone.
        unregisterReceivers();
    }

    private void unregisterReceivers() {
        if (supplicantReceiver != null) {
            unregisterReceiver(supplicantReceiver);
        }
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
        }
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
    }

    /**
     * Items whose state is above STATE_CONNECTING (authenticating, password error, obtaining IP,
     * failed, connected, disabled) come first and are equal to one another. Idle and connecting
     * items follow, with saved ones before unsaved and then the stronger signal first. For
     * example, saved at -80 dBm sorts before unsaved at -40 dBm, and between two saved items -40
     * dBm sorts before -80 dBm.
     */
    public class SignalComparator implements Comparator<WifiItem> {
        @Override
        public int compare(WifiItem ai, WifiItem bi) {
            if (ai.state <= WifiItem.STATE_CONNECTING) {
                if (bi.state <= WifiItem.STATE_CONNECTING) {
                    if (ai.saved && bi.saved) {
                        // The arguments are swapped, so a stronger bi yields a positive result and
                        // ai sorts after it, giving a descending signal order.
                        return WifiManager.compareSignalLevel(bi.scanResult.level, ai.scanResult.level);
                    } else if (!ai.saved && !bi.saved) {
                        return WifiManager.compareSignalLevel(bi.scanResult.level, ai.scanResult.level);
                    } else {
                        return ai.saved ? -1 : 1;
                    }
                }
                return 1;
            }
            return bi.state <= WifiItem.STATE_CONNECTING ? -1 : 0;
        }
    }

    /**
     * Wraps one ScanResult with the values the row and the dialogs show. It is built on the scan
     * thread and reads the outer wifiManager to find a saved configuration.
     */
    public class WifiItem {
        public ScanResult scanResult;
        public String signalText;
        public int securityType;
        public String securityLabel;
        public int signalIcon;
        public int state = STATE_IDLE;
        private boolean saved;

        public WifiItem(ScanResult scanResult) {
            this.scanResult = scanResult;
            // The security type must be set before the label and the icon, because both read it;
            // getSignalIcon also fills signalText as a side effect.
            securityType = Connector.getSecurity(scanResult);
            securityLabel = getSecurityLabel();
            signalIcon = getSignalIcon();

            WifiConfiguration wifiConfiguration = Connector.getWifiConfiguration(wifiManager, scanResult);

            // An item counts as saved when Connector finds a configuration for it; saved items
            // show state text in the row and open the saved or connected dialog on tap.
            saved = wifiConfiguration != null;


            state = STATE_IDLE;
            // A saved configuration whose status is DISABLED starts as STATE_DISABLED, which
            // SignalComparator places among the top group.
            boolean disabled = wifiConfiguration != null && wifiConfiguration.status == WifiConfiguration.Status.DISABLED;
            if (disabled) {
                state = STATE_DISABLED;
            }
        }

        private String getSecurityLabel() {
            switch (securityType) {
                case Connector.SECURITY_PSK:
                    return "PSK";
                case Connector.SECURITY_EAP:
                    return "EAP";
                case Connector.SECURITY_WEP:
                    return "WEP";
                case Connector.SECURITY_NONE:
                    return "OPEN";
                default:
                    return "UNKNOWN";
            }
        }

        /**
         * The numeric order matters: SignalComparator treats every value above STATE_CONNECTING as
         * an active state that sorts first.
         */
        public static final int STATE_IDLE = 0;
        public static final int STATE_CONNECTING = 1;
        public static final int STATE_AUTHENTICATING = 2;
        public static final int STATE_PASSWORD_ERROR = 3;
        public static final int STATE_OBTAINING_IP = 4;
        public static final int STATE_FAILED = 5;
        public static final int STATE_CONNECTED = 6;
        public static final int STATE_DISABLED = 7;

        // open networks (security type 0) use the "n" icons, secured ones the "s" icons
        private int getSignalIcon() {
            // The platform maps the RSSI onto 5 buckets, 0 to 4, each with its own text and icon;
            // any other value gets the unknown text and the open level-0 icon.
            switch (WifiManager.calculateSignalLevel(scanResult.level, 5)) {
                case 0:
                    signalText = "非常弱";
                    return securityType == Connector.SECURITY_NONE ?
                            R.drawable.wifi_icon_n_0 : R.drawable.wifi_icon_s_0;
                case 1:
                    signalText = "较弱";
                    return securityType == Connector.SECURITY_NONE ?
                            R.drawable.wifi_icon_n_1 : R.drawable.wifi_icon_s_1;
                case 2:
                    signalText = "一般";
                    return securityType == Connector.SECURITY_NONE ?
                            R.drawable.wifi_icon_n_2 : R.drawable.wifi_icon_s_2;
                case 3:
                    signalText = "较强";
                    return securityType == Connector.SECURITY_NONE ?
                            R.drawable.wifi_icon_n_3 : R.drawable.wifi_icon_s_3;
                case 4:
                    signalText = "非常强";
                    return securityType == Connector.SECURITY_NONE ?
                            R.drawable.wifi_icon_n_4 : R.drawable.wifi_icon_s_4;
                default:
                    signalText = "未知";
                    return R.drawable.wifi_icon_n_0;
            }
        }
    }

    /**
     * Holds the sorted WifiItem list; ScanThread replaces its content with clear and addAll, and
     * updateItemState edits item states in place before calling notifyDataSetChanged.
     */
    public class WifiListAdapter extends ArrayAdapter<WifiItem> {

        private LayoutInflater inflater;
        private Resources resources;

        public WifiListAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the adapter's default one.
            super(context, 0);
            inflater = LayoutInflater.from(context);
            resources = context.getResources();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // once, and later binds reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_item, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ssidView = (TextView) convertView.findViewById(R.id.wifi_ssid);
                viewHolder.dvrView = (TextView) convertView.findViewById(R.id.guess_dvr);
                viewHolder.infoView = (TextView) convertView.findViewById(R.id.wifi_info);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.wifi_icon);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Both colours are reset on every bind, because a recycled row may still carry the
            // connected colour from another item.
            viewHolder.ssidView.setTextColor(resources.getColor(R.color.connect_wifi_normal));
            viewHolder.infoView.setTextColor(resources.getColor(R.color.connect_wifi_normal));

            final WifiItem item = getItem(position);
            if (item != null) {
                viewHolder.ssidView.setText(item.scanResult.SSID);
                if (DRWifiNameKit.guessDVRWifi(item.scanResult.SSID)) {
                    viewHolder.dvrView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the row layout does
                    // not shift between networks.
                    viewHolder.dvrView.setVisibility(View.INVISIBLE);
                }
                // Only saved networks show their connection state; unsaved ones show the security
                // label whatever their state is.
                if (item.saved) {
                    switch (item.state) {
                        case WifiItem.STATE_IDLE:
                            viewHolder.infoView.setText("已保存");
                            break;
                        case WifiItem.STATE_CONNECTING:
                            viewHolder.infoView.setText("连接中...");
                            break;
                        case WifiItem.STATE_AUTHENTICATING:
                            viewHolder.infoView.setText("正在验证密码...");
                            break;
                        case WifiItem.STATE_PASSWORD_ERROR:
                            viewHolder.infoView.setText("身份验证失败(密码错误)");
                            break;
                        case WifiItem.STATE_OBTAINING_IP:
                            viewHolder.infoView.setText("正在获取IP...");
                            break;
                        case WifiItem.STATE_FAILED:
                            viewHolder.infoView.setText("连接失败");
                            break;
                        case WifiItem.STATE_DISABLED:
                            viewHolder.infoView.setText("已保存（停用）");
                            break;
                        case WifiItem.STATE_CONNECTED:
                            viewHolder.infoView.setText("已连接");
                            viewHolder.ssidView.setTextColor(resources.getColor(R.color.connect_wifi_connected));
                            viewHolder.infoView.setTextColor(resources.getColor(R.color.connect_wifi_connected));
                            break;
                    }
                } else {
                    viewHolder.infoView.setText(item.securityLabel);
                }
                viewHolder.iconView.setImageResource(item.signalIcon);
            } else {
                viewHolder.ssidView.setText("UNKNOWN");
                viewHolder.infoView.setText("UNKNOWN");
                viewHolder.iconView.setImageResource(R.drawable.wifi_icon_n_0);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView ssidView;
            public TextView dvrView;
            public TextView infoView;
            public ImageView iconView;
        }
    }

    /**
     * The click handlers below take a View, the signature a layout onClick attribute expects.
     */
    public void clickBack(View view) {
        finish();
    }

    /**
     * Connection entry point. With Wi-Fi on and connected, Connector.checkPermission decides
     * between continuing and the unsupported dialog. With Wi-Fi on but not connected, continuing
     * needs a saved network in DrHelper. On every continuing path ReInitDeviceCheck may take over
     * under REQUEST_RETRY, and ConnectingActivity starts directly only when it returns false.
     */
    public void clickConnect(View view) {
        MobclickAgent.onEvent(this, "click_advanced_connect_device");

        if (WiFiUtils.getInstance().isWifiEnabled()) {
            if (WiFiUtils.getInstance().isWifiConnected()) {
                String SSID = WiFiUtils.getInstance().getSSID();
                String BSSID = WiFiUtils.getInstance().getBSSID();
                if (Connector.checkPermission(wifiManager, SSID, BSSID)) {
                    if (!ReInitDeviceCheck.needReInitDevice(ConnectAdvanceActivity.this, REQUEST_RETRY)) {
                        startConnectingActivity();
                    }
                } else {
                    showAdvancedUnsupportedDialog(SSID);
                }
            } else {
                if (DrHelper.hasSavedNetwork()) {
                    Toast.makeText(this, "正在尝试连接上次使用的记录仪...", Toast.LENGTH_SHORT).show();
                    if (!ReInitDeviceCheck.needReInitDevice(ConnectAdvanceActivity.this, REQUEST_RETRY)) {
                        startConnectingActivity();
                    }
                } else {
                    Toast.makeText(this, "请先连接记录仪WiFi热点", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.connect_please_enable_wifi), Toast.LENGTH_SHORT).show();
        }
    }

    public void clickHelp(View v) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("什么是云途高级连接？")
                .setSubMsg("提示：如果你不确定如何使用云途高级连接功能，请点击右上角“普通”按钮切换到正常连接模式\n\n" +
                        "云途高级连接提供更全面的连接功能：\n\n" +
                        "1. 一键连接：成功连接记录仪后，下次连接时只需点击“连接设备”按钮即可。\n\n" +
                        "2. 停用记录仪WiFi：有效避免上车时手机自动连接到记录仪WiFi热点导致手机失去互联网访问能力。\n\n" +
                        "3. 停用其它WiFi：避免手机自动连接到其它非记录仪热点导致连接不稳定。\n\n" +
                        "4. 智能识别WiFi热点：辅助用户识别记录仪WiFi，更方便的完成连接。")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so the first-visit help can only be closed with its button.
        dialog.setCancelable(false);
        dialog.show();
        MobclickAgent.onEvent(this, "click_advanced_connect_explain");
    }

    public void clickMsg(View v) {
        if (ensureWifiEnabled() && checkLocationEnabled()) {
            startScan();
        }
    }

    public void clickNetBridgeDes(View view) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("提示")
                .setSubMsg("一种使WiFi和移动网络共存的“黑科技”，" +
                        "在连接记录仪的同时，可以使用数据流量上网（如使用微信、微博等）")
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
     * Stores advance=false in the "connect_type" file before switching to ConnectActivity and
     * closing this screen.
     */
    public void clickNormal(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("connect_type", Context.MODE_PRIVATE).edit();
        editor.putBoolean("advance", false).apply();
        startActivity(new Intent(this, ConnectActivity.class));
        finish();
        MobclickAgent.onEvent(this, "click_ordinary_connect_page");
    }

    /**
     * While a scan is pending only a toast is shown; otherwise the same enable and location checks
     * run before a new scan.
     */
    public void clickRefresh(View v) {
        if (scanning) {
            toast("正在扫描，请稍等...");
        } else {
            if (ensureWifiEnabled() && checkLocationEnabled()) {
                startScan();
            }
        }
    }

    public void clickWifiSettings(View v) {
        openWifiSettings();
    }

    /**
     * Replaces the list's content in place with one result per non-empty SSID, keeping the
     * strongest. For example, "A" at -70 and "A" at -50 leave only the -50 entry, and hidden
     * networks with an empty SSID are dropped. The order that follows is HashMap's order, which is
     * why ScanThread sorts afterwards; a null list is ignored.
     */
    public void doFilter(List<ScanResult> list) {
        if (list == null) {
            return;
        }
        HashMap<String, ScanResult> map = new HashMap<>();
        for (ScanResult result : list) {
            if (!TextUtils.isEmpty(result.SSID)) {
                ScanResult oldResult = map.get(result.SSID);
                if (oldResult == null) {
                    map.put(result.SSID, result);
                } else if (oldResult.level < result.level) {
                    map.put(result.SSID, result);
                }
            }
        }
        list.clear();
        list.addAll(map.values());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful connecting screen only leads to playback if DrHelper also reports the
        // device connected; otherwise the user stays on this list.
        if (requestCode == REQUEST_CONNECTING) {
            if (resultCode == RESULT_OK) {
                if (DrHelper.get().isConnected()) {
                    enterPlayPage();
                }
            }
        } else if (requestCode == REQUEST_RETRY) {
            if (resultCode == RESULT_OK) {
                startConnectingActivity();
            }
        }
    }

    private void startConnectingActivity() {
        startActivityForResult(new Intent(this, ConnectingActivity.class), REQUEST_CONNECTING);
    }

    private void enterPlayPage() {
        // DrHelper decides whether playback uses its media-list screen or PlayActivity; this
        // screen closes either way.
        if (DrHelper.get().noPlayActivity()) {
            DrHelper.get().startMediaListVideo(this);
        } else {
            startActivity(new Intent(this, PlayActivity.class));
        }
        finish();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // resumed is set before the scan so that a failed check can still toast. Every return to
        // the screen starts a new scan.
        resumed = true;
        if (ensureWifiEnabled() && checkLocationEnabled()) {
            startScan();
        }
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved networks open the connected or saved dialog depending on their state; unsaved ones
        // try to connect directly.
        final WifiItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item.saved) {
            if (item.state != WifiItem.STATE_CONNECTED) {
                showSavedDialog(item);
            } else {
                showConnectedDialog(item);
            }
        } else {
            connectItem(item);
        }
    }

    /**
     * Walks all adapter items, resetting every item whose SSID differs from connectedSSID to
     * STATE_IDLE, and returns the last match, or null. A null SSID is replaced first so the equals
     * call cannot throw.
     */
    public WifiItem refreshXScanResults(String connectedSSID) {

        if (connectedSSID == null) {
            connectedSSID = "";
        }

        WifiItem result = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            WifiItem item = adapter.getItem(i);
            if (item != null) {
                if (connectedSSID.equals(item.scanResult.SSID)) {
                    result = item;
                } else {
                    item.state = WifiItem.STATE_IDLE;
                }
            }
        }

        return result;
    }

    private void showMsgView(String message) {
        showMsgView(message, true);
    }

    /**
     * Swaps the list for the message text and stops the spinner. force=false, used by ScanThread
     * when Wi-Fi is off, updates the view without a toast.
     */
    private void showMsgView(String message, boolean force) {
        hideRefresh();
        if (resumed && force) {
            toast(message);
        }
        swipeRefresh.setVisibility(View.GONE);
        msgView.setText(message);
        msgView.setVisibility(View.VISIBLE);
    }

    private void hideMsgView() {
        msgView.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list and spinner and marks a scan pending; the results arrive later through
     * scanResultReceiver, which starts a ScanThread.
     */
    private void startScan() {
        hideMsgView();
        showRefresh();
        scanning = true;
        wifiManager.startScan();
    }

    private void showRefresh() {
        // Posting queues setRefreshing on the view's message queue, so callers on any thread can
        // use it, and a call made in onCreate takes effect once the view is attached.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private void hideRefresh() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on the UI thread and cancels the previous toast first, so quick messages replace each
     * other instead of queuing; currentToast is only touched there.
     */
    private void toast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(ConnectAdvanceActivity.this, message, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }

    private void showToastResource(int msgId) {
        toast(getString(msgId));
    }

    /**
     * Explains how to clear and re-enter the network when a Connector action returns false, and
     * offers a button to open the system Wi-Fi settings.
     */
    private void showSavedNetworkHintDialog(String ssid) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("[" + ssid + "]不满足高级连接要求")
                .setSubMsg("按以下步骤重新连接记录仪WiFi\n（以下操作需要记录仪WiFi密码）\n\n" +
                        "1. 清除连接信息：前往手机WiFi设置，点击或长按记录仪WiFi名称，选择忘记网络/不保存/清除\n\n" +
                        "2. 连接记录仪WiFi：回到当前页面，选择记录仪WiFi，输入密码完成WiFi连接")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("打开WiFi设置", new DialogInterface.OnClickListener() {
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
     * Both methods are empty by default, so callers override only what they need; connectItem
     * overrides onConfirm alone, and cancelling then does nothing beyond closing.
     */
    public class PasswordCallback {
        public void onConfirm(String password) {
        }

        public void onCancel(String password) {
        }
    }

    private void showPasswordDialog(
            String ssid,
            final String hit, final String emptyNotice,
            final PasswordCallback callback
    ) {
        // The dialog is shown first and its window content replaced afterwards, so getWindow
        // returns a window and the custom layout fills it.
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.wifi_pwd_input_dialog, null, false);

        TextView title = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        title.setText(ssid);

        final EditText pwdInput = (EditText) view.findViewById(R.id.wifi_dialog_pwd);
        if (!TextUtils.isEmpty(hit)) {
            pwdInput.setHint(hit);
        }

        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView sure = (TextView) view.findViewById(R.id.btn_sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel(pwdInput.getText().toString());
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwdInput.getText().toString();
                // Checks run in this order: an empty password with a non-empty emptyNotice toasts
                // that notice; otherwise anything under 8 characters toasts the too-short message
                // and keeps the dialog open. For example, "abc" fails at the length check, and
                // only 8 or more characters dismiss the dialog and reach onConfirm.
                if (!TextUtils.isEmpty(emptyNotice) && TextUtils.isEmpty(password)) {
                    toast(emptyNotice);
                } else if (password.length() < 8) {
                    showToastResource(R.string.wifi_input_pwd_not_enough);
                } else {
                    dialog.dismiss();
                    callback.onConfirm(password);
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing ALT_FOCUSABLE_IM lets the EditText in this dialog bring up the soft
            // keyboard, and the soft-input mode then shows it at once.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setBackgroundDrawable(null);
            window.setContentView(view);
        }

    }

    /**
     * Offers three actions for the connected network: cancel only closes, disable calls
     * Connector.disableWifi, and the confirm button calls Connector.disConnectWifi. Both network
     * actions clear passwordError, show the hint dialog on a false return, and rebuild the list.
     */
    private void showConnectedDialog(final WifiItem item) {
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.wifi_connected_info_dialog, null, false);

        TextView title = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        title.setText(item.scanResult.SSID);

        TextView status = (TextView) view.findViewById(R.id.wifi_dialog_status);
        TextView signal = (TextView) view.findViewById(R.id.wifi_dialog_single);
        TextView security = (TextView) view.findViewById(R.id.wifi_dialog_security);

        status.setText("状态：已连接");
        signal.setText("信号：" + item.signalText);
        security.setText("安全性：" + item.securityLabel);

        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView disable = (TextView) view.findViewById(R.id.btn_disable);
        TextView sure = (TextView) view.findViewById(R.id.btn_sure);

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
                passwordError = false;
                if (!Connector.disableWifi(wifiManager, item.scanResult)) {
                    showSavedNetworkHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                passwordError = false;
                if (!Connector.disConnectWifi(wifiManager, item.scanResult)) {
                    showSavedNetworkHintDialog(item.scanResult.SSID);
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

    /**
     * Offers three actions for a saved, unconnected network. The button with the cancel id removes
     * the configuration through Connector.removeWifi, disable calls Connector.disableWifi, and the
     * confirm button connects with a null password. The first two rebuild the list through a new
     * ScanThread; connect only marks the item connecting and redraws it.
     */
    private void showSavedDialog(final WifiItem item) {
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.wifi_saved_info_dialog, null, false);

        TextView title = (TextView) view.findViewById(R.id.wifi_dialog_pwd_title);
        title.setText(item.scanResult.SSID);

        TextView status = (TextView) view.findViewById(R.id.wifi_dialog_status);
        TextView signal = (TextView) view.findViewById(R.id.wifi_dialog_single);
        TextView security = (TextView) view.findViewById(R.id.wifi_dialog_security);

        status.setText("状态：已保存");
        signal.setText("信号：" + item.signalText);
        security.setText("安全性：" + item.securityLabel);

        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView disable = (TextView) view.findViewById(R.id.btn_disable);
        TextView sure = (TextView) view.findViewById(R.id.btn_sure);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                passwordError = false;
                if (!Connector.removeWifi(wifiManager, item.scanResult)) {
                    showSavedNetworkHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });

        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                passwordError = false;
                if (!Connector.disableWifi(wifiManager, item.scanResult)) {
                    showSavedNetworkHintDialog(item.scanResult.SSID);
                }
                startScanThread();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Connector.connectWifi(wifiManager, item.scanResult, null)) {
                    item.state = WifiItem.STATE_CONNECTING;
                    toast("连接中，请稍候...");
                } else {
                    toast("连接失败");
                    showSavedNetworkHintDialog(item.scanResult.SSID);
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

    private void showAdvancedUnsupportedDialog(String ssid) {
        Dialog dialog = new TimaMsgDialog.Builder(this)
                .setMsg("[" + ssid + "]不满足高级连接要求")
                .setSubMsg("提示：可以选择“继续连接”以普通方式连接记录仪" +
                        " 或 按以下步骤重新连接记录仪WiFi\n\n\n" +
                        "（以下操作需要记录仪WiFi密码）\n\n" +
                        "1. 清除连接信息：前往手机WiFi设置，点击或长按记录仪WiFi名称，选择忘记网络/不保存/清除\n\n" +
                        "2. 重新连接WiFi：回到当前页面，选择记录仪WiFi，输入密码完成WiFi连接")
                .setPositiveButton("继续连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Continuing goes through the same ReInitDeviceCheck gate as clickConnect,
                        // so the REQUEST_RETRY result path applies here too.
                        if (!ReInitDeviceCheck.needReInitDevice(ConnectAdvanceActivity.this, REQUEST_RETRY)) {
                            startConnectingActivity();
                        }
                    }
                })
                .setNegativeButton("打开WiFi设置", new DialogInterface.OnClickListener() {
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

    /**
     * Builds the list off the main thread. It reads results, filters them, resolves the connected
     * SSID, wraps and sorts the items, and then posts the update; a check of cancelled between
     * each step stops the work as soon as startScanThread replaces this thread.
     */
    public class ScanThread extends Thread {
        public boolean cancelled;

        ScanThread() {
            cancelled = false;
        }

        @Override
        public void run() {

            scanning = true;

            if (scanning) {
                scanning = false;

                List<ScanResult> list = wifiManager.getScanResults();
                doFilter(list);
                if (cancelled) {
                    return;
                }

                String connectedSSID = WiFiUtils.getInstance().getSafeSSID();
                if (cancelled) {
                    return;
                }

                final List<WifiItem> newList = new ArrayList<>();

                for (ScanResult result : list) {
                    WifiItem item = new WifiItem(result);
                    newList.add(item);
                    // Only the item matching the current SSID is marked, as connected or
                    // connecting according to WiFiUtils; all other items keep the state their
                    // WifiItem constructor gave them.
                    if (result.SSID.equals(connectedSSID)) {
                        if (WiFiUtils.getInstance().isWifiConnected()) {
                            item.state = WifiItem.STATE_CONNECTED;
                        } else if (WiFiUtils.getInstance().isWifiConnecting()) {
                            item.state = WifiItem.STATE_CONNECTING;
                        }
                    }
                    if (cancelled) {
                        return;
                    }
                }

                sortResults(newList);
                if (cancelled) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before the cancel check, so a cancelled thread
                        // still clears it.
                        hideRefresh();
                        if (cancelled) {
                            return;
                        }
                        adapter.clear();
                        // Wi-Fi may have been switched off while the thread ran, so the list is
                        // only filled when it is still on; otherwise the message is shown without
                        // a toast.
                        if (wifiManager.isWifiEnabled()) {
                            adapter.addAll(newList);
                            if (adapter.getCount() == 0) {
                                showMsgView("未发现WIFI热点，请点击重试");
                            } else {
                                hideMsgView();
                            }
                        } else {
                            showMsgView("WIFI开关已经关闭，请打开后再试", false);
                        }
                    }
                });

            }
        }
    }

}
