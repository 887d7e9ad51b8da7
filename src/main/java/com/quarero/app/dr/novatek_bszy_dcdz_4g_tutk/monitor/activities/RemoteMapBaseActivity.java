/*
 * Base screen for a remote vehicle map. It holds a map fragment, a title bar, a device status
 * icon, a floating message card, and two bottom panels (a fixed one and a draggable sheet) that
 * subclasses fill. While the screen is resumed, local broadcasts with the RemoteKitThread action
 * names deliver the car's location and online status. The location is kept in fields, so external
 * map deep links and subclasses read the last received position. Overridable hooks (onMapUpdate,
 * clickActionR, onDragViewStateChanged, onDragViewSlide) let subclasses react without
 * re-registering anything.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.fragments.CustomMapFragment;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

/**
 * 车机界面-地图界面
 */
public class RemoteMapBaseActivity extends BaseActivity {
    private static final String TAG = "MapBase";

    /**
     * Only one of these two panels is shown at a time; setFixedView and setDragupView each show
     * one and hide the other.
     */
    private FrameLayout fixedContainer, dragupContainer;
    private View naviLayout, fixedPlaceholder;
    private TextView titleView, floatMsgView;
    private TextView actionRightView;
    public ImageView ivMsgDot;
    private ImageView statusIcon;
    private View floatCard;
    /**
     * Looked up once in initView, and every call on it is guarded by a null and isAdded check.
     */
    private CustomMapFragment mapFragment;
    /**
     * Holds the last toast so the next one cancels it instead of queueing behind it.
     */
    private Toast currentToast;
    private BroadcastReceiver receiver;
    private BottomSheetBehavior bottomSheetBehavior;
    private LayoutInflater layoutInflater;
    /**
     * Last value passed to setDeviceStatus; clickStatus reads it for its message.
     */
    private boolean deviceOnline=false;
    /**
     * Fallback params (wrap content, bottom-centred) for inflated views whose root has no layout
     * params.
     */
    public FrameLayout.LayoutParams cbParam;

    /**
     * Last position from a location broadcast; the coordinates stay 0.0 until the first one
     * arrives.
     */
    private double locationLat;
    private double locationLng;
    private String locationTime;
    private String locationAddress;

    /**
     * Scales alpha from 0..1 to 0..255 with rounding on a white colour, e.g. 0.5 gives (int)128.0
     * = 128 and 1 gives (int)255.5 = 255.
     */
    public static int argb(float alpha) {
        return Color.argb((int) (alpha * 255 + 0.5f), 0xFF, 0xFF, 0xFF);
    }

    /**
     * Valid only after initView has set bottomSheetBehavior.
     */
    public int getPeekheight() {
        return bottomSheetBehavior.getPeekHeight();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView finds every view by id.
        setContentView(R.layout.activity_remote_map_base_bszy_dcdz_4g_tutk);
        layoutInflater = LayoutInflater.from(this);
        initView();
        createReceiver();
        // The float card and the status icon start hidden, and subclasses decide when to show
        // them.
        hideFloatMsg();
        showDeivceStatus(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION);
        filter.addAction(RemoteKitThread.RESPONSE_DEVICE_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Sent after registering, so the response to this request is caught by the receiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION));
        // Seeds the icon from the last known state before any status broadcast arrives.
        setDeviceStatus(WakeupKit.getLastOnline());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void initView() {
        fixedContainer=findViewById(R.id.fixed_container);
        fixedPlaceholder = findViewById(R.id.fixed_placeholder);
        dragupContainer = findViewById(R.id.dragup_container);
        naviLayout = findViewById(R.id.navi_layout);
        titleView = findViewById(R.id.base_title);
        actionRightView = findViewById(R.id.base_title_button);
        floatCard = findViewById(R.id.float_card);
        floatMsgView = findViewById(R.id.float_msg);
        ivMsgDot = findViewById(R.id.msg_dot);
        statusIcon=findViewById(R.id.status_icon);
        // The library requires dragupContainer to be a child of a CoordinatorLayout with a bottom
        // sheet behaviour; otherwise this throws.
        bottomSheetBehavior = BottomSheetBehavior.from(dragupContainer);
        // The sheet starts fully transparent, and onDragViewSlide raises its opacity as it is
        // dragged.
        dragupContainer.setBackgroundColor(argb(0));
        // Forwards sheet events to the overridable hooks; setBottomSheetCallback can replace this
        // later.
        bottomSheetBehavior.setBottomSheetCallback(new CustomBottomSheetCallback());
        cbParam=new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.root_map);
        mapFragment.setRetainInstance(true);
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {//接收地图位置和设备状态

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION:
                        // Missing extras give 0 for the coordinates and null for the time and
                        // address.
                        locationLat=intent.getDoubleExtra("lat", 0);
                        locationLng=intent.getDoubleExtra("lng", 0);
                        locationTime=intent.getStringExtra("time");
                        locationAddress=intent.getStringExtra("address");
                        // The fields are updated before the hook runs, so an override can use
                        // either the arguments or the getters.
                        onMapUpdate(locationLat,locationLng,locationTime,locationAddress);
                        break;
                    case RemoteKitThread.RESPONSE_DEVICE_STATUS:
                        boolean online=intent.getBooleanExtra("online",false);
                        setDeviceStatus(online);
                        break;
                }
            }
        };
    }
    /**
     * The base version only moves the car marker; time and address are left for overriding
     * subclasses.
     */
    public void onMapUpdate(double lat,double lng, String time, String address){
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.updateCarLocation(lat, lng);
        }
    }
    //车机地图-实时位置-UI点击↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    public void clickAMap(View view) {
        // Builds the deep link from the cached fields, so it carries 0.0,0.0 if no location has
        // been received yet. The chooser is toggled whether or not the app opened.
        openMapApp("com.autonavi.minimap", "androidamap://viewMap?sourceApplication=CarLinkApp&poiname=车辆位置&lat=" + locationLat + "&lon=" + locationLng + "&dev=0");
        toggleNaviLayout();
    }

    public void clickBMap(View view) {
        // Declares the coordinates as gcj02 for the receiving app.
        openMapApp("com.baidu.BaiduMap", "baidumap://map/marker?location=" + locationLat + "," + locationLng+ "&title=车辆位置&coord_type=gcj02&traffic=on&src=CarLinkApp");
        toggleNaviLayout();
    }

    public void clickTMap(View view) {
        openMapApp("com.tencent.map", "qqmap://map/marker?marker=coord:" + locationLat + "," + locationLng + ";title:车辆位置&referer=CarLinkApp");
        toggleNaviLayout();
    }

    public void clickBack(View view) {
        finish();
    }

    /**
     * Empty hook for the right-hand title button.
     */
    public void clickActionR(View view){
    }

    public void clickCar(View view) {
        // Ignored while the map fragment is not attached.
        if (null != mapFragment && mapFragment.isAdded()) {
            mapFragment.locateCar();
        }
    }

    public void clickNavi(View view) {
        toggleNaviLayout();
    }

    public void clickStatus(View view) {
        // The message depends on deviceOnline, which reflects the last status update and not a
        // live query.
        ToastUtils.showShort("记录仪设备状态："+(deviceOnline?"在线":"离线"));
    }

    //车机地图-实时位置-方法
    public String getLocationAddress() {
        return locationAddress;
    }

    public double getLocationLat() {
        return locationLat;
    }

    public double getLocationLng() {
        return locationLng;
    }

    public String getLocationTime() {
        return locationTime;
    }

    private void openMapApp(String packageName, String url) {
        // Starts the VIEW intent only when the package is installed; otherwise the user sees a
        // toast instead.
        if (isPackageInstalled(packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else {
            toast("无法打开地图");
        }
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which falls
            // through to return false.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void toggleNaviLayout() {
        // Flips between VISIBLE and GONE; an INVISIBLE layout counts as not visible and becomes
        // VISIBLE.
        boolean isVisible = naviLayout.getVisibility() == View.VISIBLE;
        naviLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
    //车机地图-实时位置-方法
    public void showDeivceStatus(boolean show){
        // Changes visibility only; the icon image is set separately by setDeviceStatus.
        statusIcon.setVisibility(show?View.VISIBLE:View.GONE);
    }
    public void setDeviceStatus(boolean online){
        // Swaps the icon image but leaves its visibility unchanged.
        deviceOnline=online;
        statusIcon.setImageResource(online?R.drawable.map_device_online:R.drawable.map_device_offline);
    }
    public void showFloatMsg(String msg, View.OnClickListener clickListener) {
        floatMsgView.setText(msg);
        floatCard.setVisibility(View.VISIBLE);
        // Replaces any earlier listener; hideFloatMsg clears it again.
        floatCard.setOnClickListener(clickListener);
    }

    public void hideFloatMsg() {
        floatCard.setVisibility(View.GONE);
        floatCard.setOnClickListener(null);
    }

    public void showMsgDot(final boolean show) {
        // Posted to the UI thread so background threads can call it. isMsgDotShown reads directly
        // and may not yet see a pending change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivMsgDot.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public boolean isMsgDotShown() {
        return ivMsgDot.getVisibility() == View.VISIBLE;
    }

    public void setActionTitle(String text) {
        titleView.setText(text);
    }

    public void setActionRight(String text) {
        actionRightView.setText(text);
    }

    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Replaces CustomBottomSheetCallback, so the two drag hooks stop firing unless the new
        // callback calls them.
        bottomSheetBehavior.setBottomSheetCallback(callback);
    }

    public void setPeekHeight(int height) {
        bottomSheetBehavior.setPeekHeight(height);
    }

    /**
     * Empty hook that receives the sheet states from CustomBottomSheetCallback.
     */
    public void onDragViewStateChanged(int newState) {
    }

    public void onDragViewSlide(float slideOffset) {
        // Maps the sheet offset to background alpha, e.g. an offset of 0.5 gives alpha 128.
        dragupContainer.setBackgroundColor(argb(slideOffset));
    }
    public View setDragupView(int res) {
        FrameLayout container = findViewById(R.id.dragup_container);
        // Passing the container with attach set to false keeps the root's XML layout params
        // without adding the view yet.
        View view = layoutInflater.inflate(res, container, false);
        ViewGroup.LayoutParams linearParams = view.getLayoutParams();
        if(linearParams==null){
            linearParams=cbParam;
        }
        // INVISIBLE keeps the placeholder and fixed panel taking space, unlike setFixedView, which
        // removes the placeholder with GONE.
        fixedPlaceholder.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.INVISIBLE);
        dragupContainer.setVisibility(View.VISIBLE);
        // Earlier children are not removed, so repeated calls stack views in the sheet.
        dragupContainer.addView(view, linearParams);
        return view;
    }
    public View setFixedView(int res) {
        FrameLayout container = findViewById(R.id.fixed_container);
        View view = layoutInflater.inflate(res, container, false);
        ViewGroup.LayoutParams linearParams = view.getLayoutParams();
        if(linearParams==null){
            linearParams=cbParam;
        }
        // GONE frees the placeholder's space, while the drag sheet is only made INVISIBLE.
        fixedPlaceholder.setVisibility(View.GONE);
        dragupContainer.setVisibility(View.INVISIBLE);
        fixedContainer.setVisibility(View.VISIBLE);
        // Like setDragupView, this appends without clearing the container.
        fixedContainer.addView(view, linearParams);
        return view;
    }

    public void setTabSelected(Button button, boolean selected) {
        int bgColor = selected ? Color.WHITE : Color.TRANSPARENT;
        // A selected tab gets a white background with orange text, and an unselected one a
        // transparent background with black text.
        int fontColor = selected ? Color.parseColor("#FF9539") : Color.BLACK;
        button.setBackgroundColor(bgColor);
        button.setTextColor(fontColor);
    }

    /**
     * Passes sheet events to the activity hooks so subclasses override methods instead of
     * replacing the callback.
     */
    class CustomBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            onDragViewStateChanged(newState);
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
            onDragViewSlide(slideOffset);
        }
    }
    public void toast(final String text) {
        // Runs on the UI thread so callers on any thread can use it. Cancelling the previous toast
        // keeps only the latest message visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(RemoteMapBaseActivity.this, text, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }
}
