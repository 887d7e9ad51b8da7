package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.fragments.CustomMapFragment;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

/**
 * Map screen with a bottom panel that is either fixed or a drag-up sheet. Device status and car
 * location arrive as local broadcasts while the activity is resumed.
 */
public class RemoteMapBaseActivity extends BaseActivity {

    private static final String TAG = "MapBase";

    private FrameLayout fixedContainer;
    private FrameLayout dragupContainer;
    private TextView baseTitle;
    private TextView baseTitleButton;
    private View fixedPlaceholder;
    private View naviLayout;

    private ImageView statusIcon;

    public ImageView ivMsgDot;

    private View floatCard;
    private TextView floatMsg;

    private LayoutInflater inflater;
    public FrameLayout.LayoutParams cbParam;
    private CustomMapFragment mapFragment;

    private double locationLat;
    private double locationLng;
    private String locationTime;
    private String locationAddress;
    private boolean deviceOnline = false;

    private BroadcastReceiver statusReceiver;

    private Toast currentToast;

    private BottomSheetBehavior bottomSheet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_map_base_bszy_dcdz_4g);
        // init data
        inflater = LayoutInflater.from(this);
        initView();
        // This only builds the receiver. It is registered in onResume and unregistered in onPause,
        // so updates arrive only while the activity is in the foreground.
        initReceiver(); // get device status, get map location.
        // hide temp message
        hideFloatMsg();
        // hide status icon
        showDeivceStatus(false);
    }

    private void initView() {
        // the bottom part
        fixedContainer = findViewById(R.id.fixed_container);
        fixedPlaceholder = findViewById(R.id.fixed_placeholder);
        dragupContainer = findViewById(R.id.dragup_container);
        naviLayout = findViewById(R.id.navi_layout);
        baseTitle = findViewById(R.id.base_title);
        baseTitleButton = findViewById(R.id.base_title_button);

        floatCard = findViewById(R.id.float_card);
        floatMsg = findViewById(R.id.float_msg);
        ivMsgDot = findViewById(R.id.msg_dot);
        statusIcon = findViewById(R.id.status_icon);

        // the dragup part
        bottomSheet = BottomSheetBehavior.from(dragupContainer);

        // Starts fully transparent. onDragViewSlide then fades the sheet background in as it is
        // dragged up.
        dragupContainer.setBackgroundColor(argb(0.f));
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
        // default layout params for panels without their own
        cbParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

        mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.root_map);
        // setRetainInstance keeps the map fragment across configuration changes instead of
        // recreating it.
        mapFragment.setRetainInstance(true);
    }

    private void initReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actions = intent.getAction();
                switch (actions) {
                    case RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION:
                        // Missing extras fall back to 0.0, so the map would be centred at 0,0.
                        locationLat = intent.getDoubleExtra("lat", 0.d);
                        locationLng = intent.getDoubleExtra("lng", 0.d);
                        locationTime = intent.getStringExtra("time");
                        locationAddress = intent.getStringExtra("address");
                        onMapUpdate(locationLat, locationLng, locationTime, locationAddress);
                        break;
                    case RemoteKitThread.RESPONSE_DEVICE_STATUS:
                        boolean isOnline = intent.getBooleanExtra("online", false);
                        setDeviceStatus(isOnline);
                        break;
                }
            }
        };
    }

    /**
     * Expects a slide offset from 0 (collapsed) to 1 (expanded), which becomes the background
     * alpha.
     */
    public void onDragViewSlide(float slideOffset) {
        dragupContainer.setBackgroundColor(argb(slideOffset));
    }

    /**
     * Empty hook for subclasses. It is called from the default sheet callback.
     */
    public void onDragViewStateChanged(int newState) {
    }

    public int getPeekheight() {
        return bottomSheet.getPeekHeight();
    }

    public void setPeekHeight(int peekHeight) {
        bottomSheet.setPeekHeight(peekHeight);
    }

    /**
     * This replaces the default callback, so the background fade and onDragViewStateChanged stop
     * firing.
     */
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback cb) {
        bottomSheet.setBottomSheetCallback(cb);
    }

    public void setActionTitle(String title) {
        baseTitle.setText(title);
    }

    public void setActionRight(String actionText) {
        baseTitleButton.setText(actionText);
    }

    public void showDeivceStatus(boolean shown) {
        statusIcon.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void showFloatMsg(String message, View.OnClickListener listener) {
        floatMsg.setText(message);
        floatCard.setVisibility(View.VISIBLE);
        floatCard.setOnClickListener(listener);
    }

    public void showMsgDot(final boolean show) {

        // 可能来自其它线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivMsgDot.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hideFloatMsg() {
        floatCard.setVisibility(View.GONE);
        floatCard.setOnClickListener(null);
    }

    public boolean isMsgDotShown() {
        return ivMsgDot.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the fixed panel and hides the drag-up sheet. Each call adds another view without
     * removing earlier ones.
     */
    public View setFixedView(@LayoutRes int panel) {
        FrameLayout container = findViewById(R.id.fixed_container);
        // The parent is passed with attachToRoot false so the root's XML layout params are kept. A
        // root without them shares the single cbParam instance.
        View panelView = inflater.inflate(panel, container, false);
        ViewGroup.LayoutParams lp = panelView.getLayoutParams();
        if (lp == null) {
            lp = cbParam;
        }
        fixedPlaceholder.setVisibility(View.GONE);
        dragupContainer.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.VISIBLE);
        fixedContainer.addView(panelView, lp);
        return panelView;
    }

    /**
     * 非定型可拖动UI
     *
     * @param panel
     */
    public View setDragupView(@LayoutRes int panel) {
        FrameLayout container = findViewById(R.id.dragup_container);
        View panelView = inflater.inflate(panel, container, false);
        ViewGroup.LayoutParams lp = panelView.getLayoutParams();
        if (lp == null) {
            lp = cbParam;
        }
        // The placeholder is INVISIBLE rather than GONE here, so it still takes up layout space.
        fixedPlaceholder.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.INVISIBLE);
        dragupContainer.setVisibility(View.VISIBLE);
        dragupContainer.addView(panelView, lp);
        return panelView;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 绑定监听器
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION);
        filter.addAction(RemoteKitThread.RESPONSE_DEVICE_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
        // 请求更新地图数据
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION));
        // 设置远程设备在线/离线状态
        setDeviceStatus(WakeupKit.getLastOnline());
    }

    public void clickActionR(View v) {
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickNavi(View v) {
        toggleNaviLayout();
    }

    public void clickCar(View v) {
        // The fragment may be absent or detached, so calls are guarded.
        if ((mapFragment != null) && mapFragment.isAdded()) {
            mapFragment.locateCar();
        }
    }

    public void clickAMap(View v) {
        // Each map URI embeds the last received coordinates. These stay 0.0 until the first
        // location broadcast.
        openMap("com.autonavi.minimap", "androidamap://viewMap?sourceApplication=CarLocator&poiname=车辆位置&lat="
                + locationLat + "&lon=" + locationLng + "&dev=0");
        toggleNaviLayout();
    }

    public void clickBMap(View v) {
        openMap("com.baidu.BaiduMap", "baidumap://map/marker?location=" + locationLat + "," + locationLng
                + "&title=车辆位置&coord_type=gcj02&traffic=on&src=CarLocator");
        toggleNaviLayout();
    }

    public void clickTMap(View v) {
        openMap("com.tencent.map", "qqmap://map/marker?marker=coord:" + locationLat + "," + locationLng
                + ";title:车辆位置&referer=CarLocator");
        toggleNaviLayout();
    }

    public void clickStatus(View v) {
        ToastUtils.showShort("记录仪设备状态：" + (deviceOnline ? "在线" : "离线"));
    }

    /**
     * Returns white with the given alpha, where alpha is expected in 0..1. Example: 0.5 → 128 →
     * 0x80FFFFFF. 1.0 → 0xFFFFFFFF, which as an int is -1.
     */
    public static int argb(float alpha) {
        int baseColor = 0xffffff;
        return baseColor | (((int) (alpha * 255.f + .5f)) << 24);
    }

    private void openMap(String pkg, String uri) {
        if (isAppInstalled(pkg)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } else {
            toast("无法打开地图");
        }
    }

    public boolean isAppInstalled(String packageName) {
        // An uninstalled package throws NameNotFoundException, which is reported as false.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void toggleNaviLayout() {
        boolean visible = naviLayout.getVisibility() == View.VISIBLE;
        visible = !visible;
        naviLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabSelected(Button tab, boolean selected) {
        // 0 is fully transparent, which clears the selected background.
        tab.setBackgroundColor(selected ? Color.WHITE : 0);
        tab.setTextColor(selected ? Color.parseColor("#FF9539") : Color.BLACK);
    }

    public double getLocationLat() {
        return locationLat;
    }

    public double getLocationLng() {
        return locationLng;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setDeviceStatus(boolean online) {
        deviceOnline = online;
        // This swaps the image only. Whether the icon shows is controlled by showDeivceStatus.
        statusIcon.setImageResource(deviceOnline
                ? R.drawable.map_device_online
                : R.drawable.map_device_offline);
    }

    public void onMapUpdate(double latitude, double longitude, String time, String location) {
        if ((mapFragment != null) && mapFragment.isAdded()) {
            mapFragment.updateCarLocation(latitude, longitude);
        }
    }

    public void toast(final String message) {
        // 可能来自其它线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast keeps only the newest message on screen instead of
                // queueing them.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(RemoteMapBaseActivity.this, message, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }
}
