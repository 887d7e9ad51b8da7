/*
 * Drives a map screen that records and shows a location trace. A toggle button starts or stops
 * recording through TraceKit and a separately started service. While the screen is visible, it
 * listens for local broadcasts carrying new location fixes and updated trace summaries: valid
 * fixes extend an orange polyline and move a rotating position marker, and summaries fill the info
 * panel. onResume redraws any running trace from TraceKit's stored points and registers both
 * receivers, and onPause unregisters them, so the screen catches up whenever it returns. When no
 * trace is running, a single one-shot fix only places the marker. After an intro dialog, the
 * screen checks battery optimisation, location switches and background location permission.
 */
package com.quarero.carnet.m.main.app.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.quarero.app.main.main.R;
import com.quarero.carnet.m.main.app.main.rename.KeepAliveKit;
import com.quarero.carnet.m.main.app.main.rename.MapGestureListener;
import com.quarero.carnet.m.main.app.main.utils.RenameTraceDialog;
import com.quarero.carnet.m.main.kit.ForegroundServiceHelper;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.lib.dr.res.utils.TimaUtil;
import com.quarero.lib.litepermissions.LitePermissions;
import com.quarero.trace.TraceKit;
import com.quarero.trace.core.Trace;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Fixes from the one-shot client created in startLocating arrive through onLocationChanged, while
 * live updates during recording arrive through the broadcast receivers instead.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener {
    private ImageButton switchButton;
    private ImageButton infoButton;
    private View infoPanel;
    private TextView distanceText;
    private TextView durationText;
    private TextView speedText;
    private TextView speedNowText;
    private TextView startText;
    private TextView timeLandscapeText;
    private MapView mapView;
    private AMap map;

    private AMapLocationClient locationClient;
    /**
     * Accumulates every point of the drawn track: drawOnlineTrace rebuilds it from stored points,
     * appendTrackPoint extends it, and clearTrack drops it so a new recording starts empty.
     */
    private PolylineOptions trackOptions;
    private MarkerOptions positionMarkerOptions;
    /**
     * Created on the first call to updatePositionMarker and afterwards updated in place rather
     * than added again.
     */
    private Marker positionMarker;
    /**
     * The polyline currently on the map for trackOptions; it is null before the first point is
     * drawn and after clearTrack or drawOnlineTrace removes it.
     */
    private Polyline trackLine;
    private BroadcastReceiver locationReceiver;
    private BroadcastReceiver traceReceiver;
    /**
     * Turned off by a user scroll and turned back on by moveCameraTo or by starting a recording;
     * only onNewLocation reads it.
     */
    private boolean followLocation = true; // 是否跟导航地图
    /**
     * Stays null if onCreate returns early because the map is missing, which is why onDestroy
     * checks it.
     */
    private KeepAliveKit batteryHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace, Color.WHITE);
        switchButton = (ImageButton) findViewById(R.id.trace_switch);
        infoButton = (ImageButton) findViewById(R.id.map_info_button);
        infoPanel = findViewById(R.id.trace_info_panel);
        distanceText = (TextView) findViewById(R.id.trace_info_distance);
        durationText = (TextView) findViewById(R.id.trace_info_duration);
        speedText = (TextView) findViewById(R.id.trace_info_speed);
        speedNowText = (TextView) findViewById(R.id.trace_info_speed_now);
        startText = (TextView) findViewById(R.id.trace_info_start);
        timeLandscapeText = (TextView) findViewById(R.id.trace_info_time_landscape);

        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView must receive the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        // Without a map nothing else on this screen can work, so the activity closes before any
        // listener, receiver or helper is set up.
        if (map == null) {
            Toast.makeText(this, "初始化地图失败，请重启程序！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        map.setMapType(AMap.MAP_TYPE_NORMAL);
        // The built-in location layer stays off because position is drawn with the custom marker
        // in updatePositionMarker.
        map.setMyLocationEnabled(false);
        UiSettings settings = map.getUiSettings();
        settings.setScaleControlsEnabled(true);
        settings.setZoomControlsEnabled(false);
        loadMapStyle();

        // 添加监听
        map.setAMapGestureListener(new MapGestureListener() {
            @Override
            public void onScroll(float distanceX, float distanceY) {
                followLocation = false;
            }
        });

        updateToggleButton();
        // init
        if (TraceKit.online()) {
            List<TraceLoc> ls = TraceKit.getOnlineLocs();
            if ((ls == null || ls.size() == 0)) {
                // 启动定位
                startLocating();
            }
        } else {
            // 启动定位
            startLocating();
        }
        refreshInfoPanel();

        // Both outcomes end in handleBatteryResult, which keeps the refusal count that decides
        // whether this check runs on later visits.
        batteryHelper = new KeepAliveKit(this, new KeepAliveKit.KeepAliveCallback() {
            @Override
            public void onBatteryOptimizationGranted() {
                Toast.makeText(TraceActivity.this, "已添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                handleBatteryResult(true);
            }

            @Override
            public void onBatteryOptimizationFailed(String source) {
                Toast.makeText(TraceActivity.this, "未添加到电池优化白名单", Toast.LENGTH_SHORT).show();
                handleBatteryResult(false);
            }
        });
        // show intro
        showIntroThen(new Runnable() {
            @Override
            public void run() {
                // needCheckBattery defaults to true and is set to false by handleBatteryResult
                // after repeated refusals.
                if (getPreferences(MODE_PRIVATE).getBoolean("needCheckBattery", true)) {
                    batteryHelper.ensureBackgroundRunning();
                }
                checkLocationSettings();
                // 请求常时定位权限（GPS）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    requestBackgroundLocation();
            }
        });
    }

    private void requestBackgroundLocation() {
        String permission = "android.permission.ACCESS_BACKGROUND_LOCATION";
        String[] permissions = new String[]{permission};
        // Request code 201 goes to LitePermissions, and the log line runs only when hasPermissions
        // returns true; onRequestPermissionsResult checks the same permission again.
        if (LitePermissions.hasPermissions(this, 201, permissions)) {
            Log.d("TraceActivity", "Location Permission is ready!");
        }
    }

    /**
     * Both buttons dismiss the dialog and then run next. Only the negative button stores
     * show_read_me as false, so later visits skip straight to next.
     */
    private void showIntroThen(final Runnable next) {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs.getBoolean("show_read_me", true)) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("足迹介绍")
                    .setSubMsg(TraceKit.getIntroMsg())
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            next.run();
                        }
                    })
                    .setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            prefs.edit().putBoolean("show_read_me", false).apply();
                            next.run();
                        }
                    })
                    .show();
        } else {
            next.run();
        }
    }

    /**
     * There are three cases. With both providers off, a dialog asks for the location switch. With
     * only GPS off, a softer hint is shown. With GPS on, nothing is shown. The positive button of
     * either dialog opens the system location settings.
     */
    private void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("位置开关")
                    .setSubMsg("请开启位置开关以使用足迹功能")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (!gpsEnabled) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("提示")
                    .setSubMsg("开启设备GPS开关以提升定位准确度")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * The vendor auto-start settings open in both cases. A grant resets the refusal count and
     * keeps the check on. Each refusal adds one to the count until it reaches 5, and the next
     * refusal turns needCheckBattery off. Example: five refusals store counts 1 to 5, and the
     * sixth sees 5 and disables the check without incrementing.
     */
    private void handleBatteryResult(boolean allowed) {
        Toast.makeText(this, "请确保云途助手可以“后台运行”以提升足迹功能的稳定性", Toast.LENGTH_LONG).show();
        batteryHelper.openVendorAutoStartSettings();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (allowed) {
            prefs.edit().putBoolean("needCheckBattery", true).putInt("checkBatteryRejectCount", 0).apply();
        } else {
            int count = prefs.getInt("checkBatteryRejectCount", 0);
            if (count >= 5) {
                prefs.edit().putBoolean("needCheckBattery", false).apply();
            } else {
                count++;
                prefs.edit().putInt("checkBatteryRejectCount", count).apply();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to batteryHelper, whatever its request code.
        batteryHelper.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull  String[] permissions,
                                           @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permission = "android.permission.ACCESS_BACKGROUND_LOCATION";
        String[] permissionArrays = new String[]{permission};
        // The permission is checked again regardless of requestCode, and the outcome is only
        // logged.
        if(LitePermissions.hasPermissions(this, permissionArrays)){
            // 有权限
            Log.d("TraceActivity", "Background Location ready!");
        }else{
            // 定位权限未授予
            Log.d("TraceActivity", "Background Location not allowed!");
        }
    }

    /**
     * The camera first goes to a fixed default point at zoom 12 so the map is not blank while
     * waiting. Then one high-accuracy fix is requested with the location cache off, and the result
     * arrives in onLocationChanged.
     */
    private void startLocating() {
        // Default location
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.903188, 116.397814), 12));
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(this);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A once-only fix means this client does not keep tracking after the first result.
        mOption.setOnceLocation(true);
        mOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(mOption);
        locationClient.startLocation();
    }

    private void refreshInfoPanel() {
        // The texts are always cleared first. The panel and its button are shown only while a
        // recording runs, and the button's icon matches the one clickInfos sets for the same panel
        // visibility.
        resetInfo();
        if (TraceKit.online()) {
            infoButton.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.VISIBLE);
            infoButton.setImageResource(R.drawable.map_info_off);
        } else {
            infoButton.setVisibility(View.INVISIBLE);
            infoPanel.setVisibility(View.INVISIBLE);
            infoButton.setImageResource(R.drawable.map_info_on);
        }
    }

    private void registerTraceReceiver() {
        // Any earlier receiver is dropped first so repeated onResume calls never leave two
        // registered.
        unregisterTraceReceiver();
        traceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a "trace" extra are ignored.
                Trace t = intent.getParcelableExtra("trace");
                if (t != null) {
                    Log.d("TraceActivity", "onReceiver trace:"+t);
                    showTrace(t);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(traceReceiver, new IntentFilter("com.quarero.carnet.m.main.util.TraceService.TRACE_UPDATE_ACTION"));
        // The current trace is shown at once so the panel is filled without waiting for the next
        // broadcast; a null trace resets the panel through showTrace.
        showTrace(TraceKit.trace());
    }

    private void unregisterTraceReceiver() {
        if (traceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(traceReceiver);
            traceReceiver = null;
        }
    }

    // 根据当前线路，还原历史线路轨迹
    private synchronized void drawOnlineTrace() {
        TraceLoc last = null; // 当前位置
        // Nothing happens while no recording runs. Otherwise the old polyline is removed and a new
        // one is built from all stored points, replacing trackOptions so appendTrackPoint
        // continues this same line. The camera and marker then go to the last stored point. With
        // an empty stored list, the old line is removed and nothing is redrawn.
        if (TraceKit.online()) {
            if (trackLine != null) {
                trackLine.remove();
                trackLine = null;
            }
            List<TraceLoc> trs = TraceKit.getOnlineLocs();
            if (trs != null && trs.size() > 0) {
                trackOptions = newTrackOptions();
                for (TraceLoc lc : trs) {
                    trackOptions.add(new LatLng(lc.lat, lc.lng));
                    last = lc;
                }
                trackLine = map.addPolyline(trackOptions);
                // 定位到最后一个点
                if (last != null) {
                    LatLng ll = new LatLng(last.lat, last.lng);
                    moveCameraTo(ll);
                    updatePositionMarker(ll, last.angle, last.speed);
                }
            }
        }
    }

    /**
     * A fresh options object is needed for each new line because PolylineOptions accumulates the
     * points added to it; every line uses the same colour and a width of 16.
     */
    private synchronized PolylineOptions newTrackOptions() {
        PolylineOptions opts = new PolylineOptions();
        opts.color(Color.parseColor("#FF9539"));
        opts.width(16f);
        return opts;
    }

    @Override protected void onDestroy() {
        // Only the one-shot client is stopped here, since the receivers were already dropped in
        // onPause.
        super.onDestroy();
        if (null != locationClient) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
        }
        // batteryHelper is null when onCreate returned early on a missing map.
        if (batteryHelper != null) batteryHelper.dismissDialog();
        mapView.onDestroy();
    }

    // Location Listener
    // 初始化状态需要，在没有启动足迹的情况下
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d("TraceActivity", "Init Location:"+aMapLocation);
        // Only a successful fix (error code 0) is used, and only while no recording runs; during
        // recording, drawOnlineTrace and the broadcasts control the marker and camera. The camera
        // centres on the fix at zoom 15.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            if (TraceKit.online()) return; // ignore
            LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            updatePositionMarker(ll, aMapLocation.getBearing(), aMapLocation.getSpeed());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15f));
        }
    }

    // Location Receiver
    public synchronized void registerLocationReceiver() {
        // Any earlier receiver is replaced. Each broadcast must carry an "aMapLocation" extra, and
        // "valid" defaults to false when absent, so such a fix only updates the speed text.
        unregisterLocationReceiver();
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AMapLocation location = intent.getParcelableExtra("aMapLocation");
                if (location != null) {
                    onNewLocation(location, intent.getBooleanExtra("valid", false));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.quarero.carnet.m.main.util.TraceService.TRACE_LOCATION_ACTION"));
    }

    // Location Receiver
    public synchronized void unregisterLocationReceiver() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    private void onNewLocation(AMapLocation aMapLocation, boolean valid) {
        Log.d("TraceActivity", "onNewLocation valid:"+valid+", location:"+aMapLocation);
        LatLng ll = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // A valid fix moves the camera only if the user has not scrolled away, then extends the
        // track and moves the marker. An invalid fix still shows its speed but draws nothing, so
        // it never enters the polyline.
        if (valid) {
            if (followLocation) {
                map.moveCamera(CameraUpdateFactory.newLatLng(ll));
            }
            appendTrackPoint(ll);
            updatePositionMarker(ll, aMapLocation.getBearing(), aMapLocation.getSpeed());
        } else {
            speedNowText.setText(TimaUtil.toReadableSpeed(aMapLocation.getSpeed()));
        }
    }

    private void updatePositionMarker(LatLng target, float angle, float speed) {
        // The options object is built once with a centred, flat icon and reused for every later
        // position.
        if (positionMarkerOptions == null) {
            positionMarkerOptions = new MarkerOptions();
            BitmapDescriptor positionBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_trace_pos);
            positionMarkerOptions.icon(positionBitmapDescriptor);
            positionMarkerOptions.anchor((float)0.5, (float)0.5);
            positionMarkerOptions.setFlat(true);
        }
        positionMarkerOptions.position(target);
        // The rotation is 360 minus the bearing. For example, a bearing of 90 gives 270, and a
        // bearing of 0 gives 360.
        positionMarkerOptions.rotateAngle(360 - angle);
        if (positionMarker == null) {
            positionMarker = map.addMarker(positionMarkerOptions);
        } else {
            positionMarker.setMarkerOptions(positionMarkerOptions);
        }
        // update speed
        speedNowText.setText(TimaUtil.toReadableSpeed(speed));
    }

    private synchronized void appendTrackPoint(LatLng target) {
        // Options are created lazily for the first point after clearTrack. Each later call hands
        // the whole accumulated point list to the existing polyline through setOptions.
        if (trackOptions == null) {
            trackOptions = newTrackOptions();
        }
        trackOptions.add(target);
        if (trackLine == null) {
            trackLine = map.addPolyline(trackOptions);
        } else {
            trackLine.setOptions(trackOptions);
        }
    }

    private void clearTrack() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        // Nulling the options makes the next appendTrackPoint start a new line instead of joining
        // the old points.
        trackOptions = null;
    }

    public void clickTraceList(View v) {
        Intent i = new Intent(this, TraceListActivity.class);
        startActivity(i);
        MobclickAgent.onEvent(this, "click_footprint_list");
    }

    public void clickTrace(View v) {
        // To stop, the line id and start time are read before stopLine, and then watching, the
        // line and the service are stopped. A line id of -1 means there is no line to finish. A
        // start time of 0 or less means the line is deleted instead of named. To start, following
        // is re-enabled and the old drawing is cleared before the line, location watching and
        // service begin. Either way, the button and panel are refreshed.
        if (TraceKit.online()) {
            final long line = TraceKit.line();
            final long starttime = TraceKit.startTime();
            TraceKit.unWatchLocation();
            TraceKit.stopLine();
            stopTraceService();
            if (line != -1) {
                if (starttime > 0)
                    showNameLineDialog(line, TimaUtil.toReadableTime(starttime));
                else {
                    TraceDBKit.delTrace(line);
                    Toast.makeText(this, "足迹无效（无数据）", Toast.LENGTH_SHORT).show();
                }
            }
            MobclickAgent.onEvent(this, "click_stop_footprint");
        } else {
            followLocation = true;
            clearTrack();
            TraceKit.startLine();
            TraceKit.watchLocation();
            startTraceService();
            MobclickAgent.onEvent(this, "click_start_footprint");
        }
        updateToggleButton();
        refreshInfoPanel();
    }

    private void showNameLineDialog(final long line, final String defName) {
        // Both buttons name the line. Cancel keeps the default name, which is the formatted start
        // time. Save uses the typed text, falling back to the default when it is empty.
        RenameTraceDialog dlg = new RenameTraceDialog(this,
                "足迹命名",
                defName, // hint
                defName, // text
                null, // title
                "取消", // leftButtonTxt
                new RenameTraceDialog.DialogClickListener() { // leftButtonListener
                    @Override
                    public void onClick(DialogInterface dialog, String txt) {
                        TraceKit.nameLine(line, defName);
                        dialog.dismiss();
                    }
                },
                "保存", // rightButtonTxt
                new RenameTraceDialog.DialogClickListener() { // rightButtonListener
                    @Override
                    public void onClick(DialogInterface dialog, String txt) {
                        TraceKit.nameLine(line, TextUtils.isEmpty(txt)?defName:txt);
                        dialog.dismiss();
                    }
                });
        dlg.show();
    }

    private void updateToggleButton() {
        // The stop image shows while recording and the start image otherwise, so the button always
        // shows the action clickTrace will take.
        if (TraceKit.online()) {
            switchButton.setImageResource(R.drawable.trace_stop_btn);
        } else {
            switchButton.setImageResource(R.drawable.trace_start_btn);
        }
    }

    public void clickMapReset(View v) {
        // With no marker yet, moveCameraTo receives null and only zooms to 15 around the current
        // centre.
        LatLng ll = null;
        if (positionMarker != null && positionMarker.getPosition() != null)
            ll = positionMarker.getPosition();
        moveCameraTo(ll);
    }

    private void moveCameraTo(LatLng ll) {
        // Tilt and bearing are reset to 0 before the centre and zoom update, so the view returns
        // flat and north-up at zoom 15.
        followLocation = true;
        CameraUpdate update;
        if (ll != null) update = CameraUpdateFactory.newLatLngZoom(ll, 15);
        else update = CameraUpdateFactory.zoomTo(15);
        map.moveCamera(CameraUpdateFactory.changeTilt(0));
        map.moveCamera(CameraUpdateFactory.changeBearing(0));
        map.moveCamera(update);
    }

    private void startTraceService() {
        Log.d("TraceActivity", "startTraceService() Begin");
        Intent intent = new Intent();
        // The service is addressed by explicit component name. The broadcast actions this screen
        // listens for are named after this same service class.
        ComponentName componentName = new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.TraceService");
        intent.setComponent(componentName);
        ForegroundServiceHelper.startService(this, intent);
        Log.d("TraceActivity", "startTraceService() End");
    }

    private void stopTraceService() {
        Log.d("TraceActivity", "stopTraceService() Begin");
        Intent intent = new Intent();
        // Stops the same explicitly named service that startTraceService started.
        ComponentName componentName = new ComponentName("com.quarero.carnet.m.main", "com.quarero.carnet.m.main.util.TraceService");
        intent.setComponent(componentName);
        ForegroundServiceHelper.stopService(this, intent);
        Log.d("TraceActivity", "stopTraceService() End");
    }

    public void clickTraceSettings(View v) {
        Intent i = new Intent(this, TraceSettingsActivity.class);
        startActivity(i);
        MobclickAgent.onEvent(this, "click_footprint_setting");
    }

    private void showTrace(Trace trace) {
        // A negative duration is shown as 0, an empty start address as "-", and a start time of 0
        // or less as "-".
        if (trace != null) {
            distanceText.setText(TimaUtil.toReadableDiatance(trace.distance));
            durationText.setText(TimaUtil.longToTraceTime(trace.duration<0?0L:trace.duration));
            speedText.setText(TimaUtil.toReadableSpeed(trace.speed));
            startText.setText(TextUtils.isEmpty(trace.sAddress)?"-":trace.sAddress);
            timeLandscapeText.setText("开始时间  "+(trace.startTime>0?TimaUtil.toReadableTime(trace.startTime):"-"));
        } else {
            resetInfo();
        }
    }

    private void resetInfo() {
        distanceText.setText("-Km");
        durationText.setText("-");
        speedText.setText("-Km/h");
        startText.setText("-");
        timeLandscapeText.setText("开始时间  -");
        // The live speed is also cleared here, because showTrace never sets it.
        speedNowText.setText("-Km/h");
    }

    // 信息面板开关
    public void clickInfos(View v) {
        // Only the panel's visibility and icon change here; refreshInfoPanel overrides them
        // whenever recording starts or stops.
        if (infoPanel.getVisibility() == View.VISIBLE) {
            infoPanel.setVisibility(View.INVISIBLE);
            infoButton.setImageResource(R.drawable.map_info_on);
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            infoButton.setImageResource(R.drawable.map_info_off);
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    // 加载地图个性化style文件
    private void loadMapStyle() {
        // The custom style is applied only when both asset files read as non-empty. readAssetBytes
        // returns an empty array on failure, so a missing file leaves the default style in place.
        byte[] styleData = readAssetBytes("style.data");
        byte[] styleExtraData = readAssetBytes("style_extra.data");
        if (styleData.length == 0 || styleExtraData.length == 0) return;
        //设置个性化地图样式
        CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
        mapStyleOptions.setEnable(true);
        mapStyleOptions.setStyleData(styleData);
        mapStyleOptions.setStyleExtraData(styleExtraData);
        map.setCustomMapStyle(mapStyleOptions);
    }

    // 读取地图个性化文件
    private byte[] readAssetBytes(String assertFile) {
        // On an IOException the result is an empty array rather than null, which the length check
        // in loadMapStyle relies on. The buffer size comes from available().
        byte[] buffer = null;
        try{
            InputStream inputStream = getResources().getAssets().open(assertFile);
            int length = inputStream.available();
            buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
        }catch(IOException e){
            e.printStackTrace();
            buffer = new byte[0];
        }
        return buffer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored trace is redrawn before the receivers are registered, so newly broadcast
        // points are appended to the rebuilt line.
        drawOnlineTrace(); // 恢复线路轨迹显示
        registerLocationReceiver(); // Ensure location data show properly
        registerTraceReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping both receivers stops map and panel updates while the screen is hidden; onResume
        // redraws from stored data.
        unregisterLocationReceiver(); // Location data not show in background
        unregisterTraceReceiver();
    }
}
