/*
 * Base map screen that shows a map fragment under a header, a device status icon, a floating
 * message card, and one bottom panel that is either fixed or a draggable bottom sheet. Subclasses
 * call setFixedView or setDragupView after super.onCreate to fill one of the two containers. While
 * the screen is resumed, a local broadcast receiver takes status and location replies. It stores
 * the location fields and passes them to onMapUpdate, which moves the car on the map fragment. The
 * stored coordinates also build the deep links that open three external map apps.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.fragments.CustomMapFragment;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

public class RemoteMapBaseActivity extends BaseActivity {

  private static final String LOG_TAG = "MapBase";

  private FrameLayout fixedContainer;
  private View fixedPlaceholder;
  private FrameLayout dragupContainer;
  private View naviLayout;
  private TextView titleView;
  private TextView titleButton;
  private View floatCard;
  private TextView floatMsgView;
  private CustomMapFragment mapFragment;
  private BottomSheetBehavior bottomSheetBehavior;
  private LayoutInflater inflater;

  /**
   * Fallback layout params for a panel whose inflated root has none: wrap content, centred
   * horizontally at the bottom.
   */
  public FrameLayout.LayoutParams cbParam;
  /**
   * Last status set by setDeviceStatus; clickStatus reports it.
   */
  private boolean online = false;
  private Toast currentToast;
  private BroadcastReceiver mapReceiver;
  public ImageView ivMsgDot;
  private ImageView statusIcon;

  /**
   * Filled from the latest location broadcast. They stay 0 until the first one arrives, so map
   * links built earlier point at 0,0.
   */
  private double locationLat, locationLng;
  /**
   * Null until a location broadcast arrives, or when it carries no time or address extra.
   */
  private String locationTime, locationAddress;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remote_map_base_jxw_4g);
    inflater = LayoutInflater.from(this);
    // initView must run first because hideFloatMsg and showDeivceStatus use the views it looks up.
    initView();
    initReceiver();
    hideFloatMsg();
    // The status icon starts hidden, so a subclass must call showDeivceStatus(true) for it to
    // appear.
    showDeivceStatus(false);
  }


  private void initView() {
    fixedContainer = findViewById(R.id.fixed_container);
    fixedPlaceholder = findViewById(R.id.fixed_placeholder);
    dragupContainer = findViewById(R.id.dragup_container);
    naviLayout = findViewById(R.id.navi_layout);
    titleView = findViewById(R.id.base_title);
    titleButton = findViewById(R.id.base_title_button);
    floatCard = findViewById(R.id.float_card);
    floatMsgView = findViewById(R.id.float_msg);
    ivMsgDot = findViewById(R.id.msg_dot);
    statusIcon = findViewById(R.id.status_icon);

    bottomSheetBehavior = BottomSheetBehavior.from(dragupContainer);
    // The sheet starts fully transparent, and onDragViewSlide raises its white alpha as it is
    // dragged open.
    dragupContainer.setBackgroundColor(argb(0f));
    // A bottom sheet keeps only one callback this way, so calling the public
    // setBottomSheetCallback later replaces this one and stops the fade and
    // onDragViewStateChanged.
    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
    );

    // The layout must declare root_map as a CustomMapFragment, or this cast fails.
    mapFragment  = (CustomMapFragment) getSupportFragmentManager().findFragmentById
        (R.id.root_map);
    mapFragment.setRetainInstance(true);
  }

  private void initReceiver() {
    // Created here but only registered between onResume and onPause.
    mapReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
          case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS":
            boolean online = intent.getBooleanExtra("online", false);
            setDeviceStatus(online);
            break;
          case "com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION":
            // Missing extras fall back to 0 for the coordinates and null for the strings.
            locationLat = intent.getDoubleExtra("lat", 0);
            locationLng = intent.getDoubleExtra("lng", 0);
            locationTime = intent.getStringExtra("time");
            locationAddress = intent.getStringExtra("address");
            onMapUpdate(locationLat,locationLng,locationTime,locationAddress);
            break;
        }
      }
    };
  }


  /**
   * Only toggles visibility; setDeviceStatus picks the online or offline image.
   */
  public void showDeivceStatus(boolean show) {
    statusIcon.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setDeviceStatus(boolean online) {
    this.online = online;
    statusIcon.setImageResource(online ? R.drawable.map_device_online : R.drawable.map_device_offline);
  }

  public void clickStatus(View view){
    ToastUtils.showShort("记录仪设备状态："+(online?"在线":"离线"));
  }

  public void setTabSelected(Button button, boolean select) {
    button.setBackgroundColor(select ? Color.WHITE : Color.TRANSPARENT);
    button.setTextColor(select ? Color.parseColor("#FF9539") : Color.BLACK);
  }

  /**
   * The listener is replaced on each call, and hideFloatMsg clears it so a hidden card holds no
   * click action.
   */
  public void showFloatMsg(String msg, View.OnClickListener floatAction) {
    floatMsgView.setText(msg);
    floatCard.setVisibility(View.VISIBLE);
    floatCard.setOnClickListener(floatAction);
  }

  public void hideFloatMsg() {
    floatCard.setVisibility(View.GONE);
    floatCard.setOnClickListener(null);
  }

  /**
   * Posts to the UI thread, so it can be called from background threads.
   */
  public void showMsgDot(final boolean show) {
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

  public void setActionRight(String actionText) {
    titleButton.setText(actionText);
  }

  /**
   * Hook for subclasses; the base does nothing on sheet state changes.
   */
  public void onDragViewStateChanged(int state) {

  }

  public void onDragViewSlide(float slideOffset) {
    dragupContainer.setBackgroundColor(argb(slideOffset));
  }

  // White with the given alpha fraction (0..1)
  public static int argb(float alpha) {
    // Adding 0.5 before the int cast rounds to the nearest step: 0.5 gives 128 and 1.0 gives 255.
    return Color.argb((int) (255.0f * alpha + 0.5f), 255, 255, 255);
  }

  public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
    bottomSheetBehavior.setBottomSheetCallback(callback);
  }

  public void setPeekHeight(int height) {
    bottomSheetBehavior.setPeekHeight(height);
  }

  /**
   * Inflates without attaching so the panel root keeps the layout params from its XML, using
   * cbParam only when there are none. Each call adds another view rather than replacing one. The
   * placeholder is made INVISIBLE here, so it still takes space, whereas setFixedView sets it
   * GONE.
   */
  public View setDragupView(int layoutId) {
    FrameLayout dragupContainer = findViewById(R.id.dragup_container);
    View dragupView = inflater.inflate(layoutId, dragupContainer, false);
    ViewGroup.LayoutParams params = dragupView.getLayoutParams();
    if (null == params) params = cbParam;

    fixedPlaceholder.setVisibility(View.INVISIBLE);
    fixedContainer.setVisibility(View.INVISIBLE);
    dragupContainer.setVisibility(View.VISIBLE);
    dragupContainer.addView(dragupView, params);
    return dragupView;
  }

  /**
   * Mirror of setDragupView: shows the fixed container and hides the sheet, and also adds views on
   * each call.
   */
  public View setFixedView(int layoutId) {
    FrameLayout fixedContainer = findViewById(R.id.fixed_container);
    View fixedView = inflater.inflate(layoutId, fixedContainer, false);
    ViewGroup.LayoutParams params = fixedView.getLayoutParams();
    if (null == params) params = cbParam;

    fixedPlaceholder.setVisibility(View.GONE);
    dragupContainer.setVisibility(View.INVISIBLE);
    fixedContainer.setVisibility(View.VISIBLE);
    fixedContainer.addView(fixedView, params);
    return fixedView;
  }

  /**
   * Header right-button hook; the base does nothing.
   */
  public void clickActionR(View view) {
  }

  public void clickBack(View view) {
    finish();
  }

  public void clickCar(View view) {
    // The fragment may not be attached yet, so the call is skipped instead of reaching a detached
    // fragment.
    if (mapFragment != null && mapFragment.isAdded()) {
      mapFragment.locateCar();
    }
  }

  public void clickNavi(View view) {
    toggleNaviLayout();
  }

  private void toggleNaviLayout() {
    boolean isShowing = naviLayout.getVisibility() == View.VISIBLE;
    // Flips between VISIBLE and GONE on each call; INVISIBLE counts as not showing and becomes
    // VISIBLE.
    int what = isShowing ? View.GONE : View.VISIBLE;
    naviLayout.setVisibility(what);
  }

  public void clickAMap(View view) {
    String url = "androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=%s";
    // %s formats each double with Double.toString, for example 31.23 becomes "31.23".
    url = String.format(url, "SampleApp", "车辆位置", locationLat, locationLng, "0");
    openMapApp("com.autonavi.minimap", url);
    // Toggles the navi layout whether or not the app opened.
    toggleNaviLayout();
  }

  public void clickBMap(View view) {
    String url = "baidumap://map/marker?location=%s,%s&title=%s&coord_type=%s&traffic=on&src=%s";
    // The link declares gcj02 as the coordinate type of the stored values.
    url = String.format(url, locationLat, locationLng, "车辆位置", "gcj02", "SampleApp");
    openMapApp("com.baidu.BaiduMap", url);
    toggleNaviLayout();
  }

  public void clickTMap(View view) {
    String url = "qqmap://map/marker?marker=coord:%s,%s;title:%s&referer=%s";
    url = String.format(url, locationLat, locationLng, "车辆位置", "SampleApp");
    openMapApp("com.tencent.map", url);
    toggleNaviLayout();
  }

  @Override
  public void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION");
    filter.addAction("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.RESPONSE_DEVICE_STATUS");
    // The receiver is registered before the request goes out, so the reply cannot arrive while
    // nothing is listening.
    LocalBroadcastManager.getInstance(this).registerReceiver(mapReceiver, filter);
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.quarero.app.dr.novatek_jxw_4g.monitor.utils.RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION"));
    // Seeds the icon with the last known status until a status broadcast arrives.
    setDeviceStatus(WakeupKit.getLastOnline());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Broadcasts sent while paused are lost; onResume asks for the location again.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mapReceiver);
  }

  /**
   * The base only moves the car on the map; time and address are there for subclasses.
   */
  public void onMapUpdate(double lat,double lng,String time,String address){
    if (mapFragment != null && mapFragment.isAdded()) {
      mapFragment.updateCarLocation(lat, lng);
    }
  }

  /**
   * An uninstalled package throws NameNotFoundException, which is logged and yields false.
   */
  public boolean isPackageInstalled(String packageName) {
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
      if (null != packageInfo) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * The package is only checked. The intent is implicit, so the URL scheme decides which activity
   * handles it.
   */
  private void openMapApp(String appPackage, String url) {
    if (isPackageInstalled(appPackage)) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startActivity(intent);
    } else {
      toast("无法打开地图");
    }
  }

  public void toast(final String msg) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Cancelling the previous toast lets a new message show at once instead of queueing behind
        // the old one.
        if (currentToast != null) {
          currentToast.cancel();
        }
        currentToast = Toast.makeText(RemoteMapBaseActivity.this, msg, Toast.LENGTH_SHORT);
        currentToast.show();
      }
    });
  }

  public double getLocationLat(){
    return locationLat;
  }

  public double getLocationLng(){
    return locationLng;
  }

  public String getLocationTime(){
    return locationTime;
  }

  public String getLocationAddress(){
    return locationAddress;
  }

  public int getPeekheight(){
    return bottomSheetBehavior.getPeekHeight();
  }
}
