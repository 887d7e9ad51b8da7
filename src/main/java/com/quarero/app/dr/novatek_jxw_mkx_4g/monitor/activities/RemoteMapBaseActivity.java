/*
 * Base screen for a remote-vehicle map. It hosts a map fragment, a title bar, a navigation-share
 * layout, a device-status icon, a floating message card and a bottom area that subclasses fill
 * with either a fixed panel or a draggable bottom sheet. While the activity is resumed, it listens
 * on the local broadcast bus for location and device-status responses. It keeps the latest
 * coordinates, time and address in fields and passes them to onMapUpdate and setDeviceStatus. On
 * each resume it asks for a fresh location and shows the last known online state. Subclasses
 * override the empty hooks and call the setters after super.onCreate, because the views must
 * already exist.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.fragments.CustomMapFragment;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

public class RemoteMapBaseActivity extends BaseActivity {

    private static final String logTag = "MapBase";

    private LayoutInflater inflater;

    /* 主体视图 */
    private BottomSheetBehavior bottomSheet;

    /* 主体背景 */
    private FrameLayout dragupContainer;
    private FrameLayout fixedContainer;
    private View fixedPlaceholder;

    /* 标题栏 */
    private TextView titleView;
    private TextView actionButton;

    /* 导航栏 */
    private View naviLayout;

    /* 消息提示 */
    private View floatCard;
    private TextView floatMsgView;
    private ImageView statusIcon;
    public ImageView ivMsgDot;    //设置的新消息小红点

    /**
     * Holds the toast currently on screen, so toast() can cancel it before showing the next one.
     */
    private Toast toastRef;

    /**
     * Fallback layout params (wrap content, bottom centre) for panels whose inflated view carries
     * none.
     */
    public FrameLayout.LayoutParams cbParam;

    /* 地图碎片 */
    private CustomMapFragment mapFragment;

    /* 最新位置信息 */
    private double lat;
    /**
     * Together with lat, this is the last reported position; both stay 0 until the first location
     * broadcast arrives, and the navigation links read them as they are.
     */
    private double lng;
    private String time;
    private String address;

    /* 设备在线状态 */
    private boolean deviceOnline = false;

    /* 接受位置广播 */
    private BroadcastReceiver mapReceiver;

    /* 初始化界面参数 */
    private void initView() {

        // Looks up the views of activity_remote_map_base_jxw_mkx_4g; it must run after
        // setContentView, since the later setters dereference these fields.
        fixedContainer = findViewById(R.id.fixed_container);
        fixedPlaceholder = findViewById(R.id.fixed_placeholder);
        dragupContainer = findViewById(R.id.dragup_container);
        naviLayout = findViewById(R.id.navi_layout);
        titleView = findViewById(R.id.base_title);
        actionButton = findViewById(R.id.base_title_button);
        floatCard = findViewById(R.id.float_card);
        floatMsgView = findViewById(R.id.float_msg);
        ivMsgDot = findViewById(R.id.msg_dot);
        statusIcon = findViewById(R.id.status_icon);

        // The drag container starts fully transparent; the callback forwards state changes and
        // slide offsets to the overridable hooks, and the slide hook fades the white background
        // in.
        bottomSheet = BottomSheetBehavior.from(dragupContainer);
        dragupContainer.setBackgroundColor(argb(0));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onDragViewStateChanged(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                onDragViewSlide(slideOffset);
            }
        });
        cbParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        mapFragment = (CustomMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.root_map);
        // Retained so the map fragment survives configuration changes instead of being recreated
        // with the activity.
        mapFragment.setRetainInstance(true);
    }

    /* 初始化广播接受者 */
    private void initReceiver() {
        // Only builds the receiver; onResume registers it and onPause removes it, so broadcasts
        // sent while the activity is paused are not seen here.
        mapReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION":
                        // Missing extras fall back to 0 for the coordinates and null for the
                        // strings; the values are stored for the getters and navigation links
                        // before the hook runs.
                        lat = intent.getDoubleExtra("lat", 0);
                        lng = intent.getDoubleExtra("lng", 0);
                        time = intent.getStringExtra("time");
                        address = intent.getStringExtra("address");
                        onMapUpdate(lat, lng, time, address);
                        break;
                    case "com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS":
                        // A missing flag reads as offline.
                        boolean online = intent.getBooleanExtra("online", false);
                        setDeviceStatus(online);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before initView finds its views, and the float
        // card and status icon can only be hidden once those fields are filled.
        setContentView(R.layout.activity_remote_map_base_jxw_mkx_4g);
        inflater = LayoutInflater.from(this);
        initView();
        initReceiver();
        hideFloatMsg();
        showDeivceStatus(false);
    }

    /* 监听拖拽界面变化状态 */
    public void onDragViewStateChanged(int state) {
    }

    /* 监听拖拽界面动态改变 */
    public void onDragViewSlide(float value) {
        // Default fade: a slide offset of 0.5 gives alpha 128 through argb, so the sheet
        // background is half-opaque white when halfway up.
        dragupContainer.setBackgroundColor(argb(value));
    }

    /* 地图参数更新 */
    public void onMapUpdate(double lat, double lng, String time, String address) {
        // Skipped while the fragment is not attached; subclasses overriding this must call super
        // to keep the car marker moving.
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.updateCarLocation(lat, lng);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no updates reach a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mapReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        /* 注册广播 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION");
        intentFilter.addAction("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS");
        // The receiver is registered before the request below is sent, so it is in place when the
        // location reply comes back.
        LocalBroadcastManager.getInstance(this).registerReceiver(mapReceiver, intentFilter);

        /* 请求位置信息，并显示上次记录的设备状态 */
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION"));
        // Shows the cached online state at once; a later status broadcast overwrites it.
        setDeviceStatus(WakeupKit.getLastOnline());
    }

    public String getLocationAddress() {
        return address;
    }

    public double getLocationLat() {
        return lat;
    }

    public double getLocationLng() {
        return lng;
    }

    public String getLocationTime() {
        return time;
    }

    /* 点击标题栏右侧按键 */
    public void clickActionR(View view) {
    }

    /* 点击导航分享按键 */
    public void clickNavi(View view) {
        toggleNaviLayout();
    }

    /* 点击定位车辆 */
    public void clickCar(View view) {
        if (mapFragment != null && mapFragment.isAdded()) {
            // Only acts once the map fragment is attached.
            mapFragment.locateCar();
        }
    }

    /* 点击腾讯地图 */
    public void clickTMap(View view) {
        // Each navigation link embeds the current lat and lng (0,0 before any update) and opens
        // the map app by package name if it is installed. It then toggles the navigation layout,
        // which closes it when clickNavi opened it.
        String url = "qqmap://map/marker?marker=coord:"
                + lat + "," + lng
                + ";title:车辆位置&referer=CarViewer";
        openMapApp("com.tencent.map", url);
        toggleNaviLayout();
    }

    /* 点击高德地图 */
    public void clickAMap(View view) {
        String url = "androidamap://viewMap?sourceApplication=CarViewer"
                + "&poiname=车辆位置&lat=" + lat + "&lon=" + lng + "&dev=0";
        openMapApp("com.autonavi.minimap", url);
        toggleNaviLayout();
    }

    /* 点击百度地图 */
    public void clickBMap(View view) {
        // This link tags the coordinates as gcj02.
        String url = "baidumap://map/marker?location=" + lat + "," + lng
                + "&title=车辆位置&coord_type=gcj02&traffic=on&src=CarViewer";
        openMapApp("com.baidu.BaiduMap", url);
        toggleNaviLayout();
    }

    /* 点击左键直接退出 */
    public void clickBack(View view) {
        finish();
    }

    public void clickStatus(View view) {
        // Reports the flag last set by setDeviceStatus.
        ToastUtils.showShort("记录仪设备状态：" + (deviceOnline ? "在线" : "离线"));
    }

    /* toast封装 */
    public void toast(final String msg) {
        // Posted to the UI thread, so it can be called from callbacks on other threads; cancelling
        // the previous toast makes rapid messages replace each other instead of queuing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toastRef != null) {
                    toastRef.cancel();
                }
                toastRef = Toast.makeText(RemoteMapBaseActivity.this, msg, Toast.LENGTH_SHORT);
                toastRef.show();
            }
        });
    }

    public void setActionTitle(String title) {
        titleView.setText(title);
    }

    public void setActionRight(String content) {
        actionButton.setText(content);
    }

    public void setPeekHeight(int height) {
        // Sets how much of the drag sheet stays visible when collapsed.
        bottomSheet.setPeekHeight(height);
    }

    public int getPeekheight(){
        return bottomSheet.getPeekHeight();
    }

    /**
     * Shows a non-draggable panel: the placeholder leaves the layout (GONE), the drag sheet is
     * hidden, and the inflated view is added to the fixed container and returned for binding.
     * Calling it again adds another view rather than replacing the first.
     */
    public View setFixedView(int id) {
        FrameLayout container = findViewById(R.id.fixed_container);
        View view = inflater.inflate(id, container, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = cbParam;
        }
        fixedPlaceholder.setVisibility(View.GONE);
        dragupContainer.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.VISIBLE);
        fixedContainer.addView(view, params);
        return view;
    }

    public View setDragupView(int id) {
        FrameLayout container = findViewById(R.id.dragup_container);
        View view = inflater.inflate(id, container, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = cbParam;
        }
        // The draggable variant keeps the placeholder and fixed container INVISIBLE, so they still
        // take up space while the sheet is shown.
        fixedPlaceholder.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.INVISIBLE);
        dragupContainer.setVisibility(View.VISIBLE);
        dragupContainer.addView(view, params);
        return view;
    }

    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Replaces the callback installed in initView, so the default background fade and
        // onDragViewStateChanged stop firing unless the new callback calls them.
        bottomSheet.setBottomSheetCallback(callback);
    }

    public void setTabSelected(Button view, boolean selected) {
        // A selected tab gets a white background and orange text; an unselected one gets a
        // transparent background and black text.
        view.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        view.setTextColor(selected ? Color.parseColor("#FF9539") : Color.BLACK);
    }

    private void toggleNaviLayout() {
        boolean visible = naviLayout.getVisibility() == View.VISIBLE;
        naviLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void showFloatMsg(String content, View.OnClickListener listener) {
        floatMsgView.setText(content);
        floatCard.setVisibility(View.VISIBLE);
        // The listener replaces any earlier one; hideFloatMsg clears it again.
        floatCard.setOnClickListener(listener);
    }

    /**
     * 显示设备状态
     */
    public void showDeivceStatus(boolean show) {
        statusIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideFloatMsg() {
        floatCard.setVisibility(View.GONE);
        floatCard.setOnClickListener(null);
    }

    /**
     * 设置显示小红点
     */
    public void showMsgDot(final boolean isShow) {
        // Visibility is changed on the UI thread, while isMsgDotShown reads it directly, so a read
        // right after showMsgDot from another thread may not reflect the new value yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivMsgDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 是否设置显示了小红点
     */
    public boolean isMsgDotShown() {
        return ivMsgDot.getVisibility() == View.VISIBLE;
    }


    public void setDeviceStatus(boolean online) {
        deviceOnline = online;
        // Only the image changes; whether the icon is visible is set separately by
        // showDeivceStatus, which onCreate sets to hidden.
        statusIcon.setImageResource(online ?
                R.drawable.map_device_online :
                R.drawable.map_device_offline);
    }

    public boolean isAppInstalled(String pkg) {
        try {
            // A missing package raises NameNotFoundException, which is reported as not installed.
            PackageInfo info = getPackageManager().getPackageInfo(pkg, 0);
            return (info != null);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openMapApp(String pkg, String url) {
        // If the app is not installed, the user gets a toast instead of an intent.
        if (isAppInstalled(pkg)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            toast("无法打开地图");
        }
    }

    public static int argb(float slideOffset) {
        // Rounds offset × 255 to the nearest int: 0 gives 0 (transparent), 1 gives 255 (opaque
        // white), and 0.5 gives 128.
        int alpha = (int) (slideOffset * 255 + 0.5f);
        return Color.argb(alpha, 255, 255, 255);
    }
}
