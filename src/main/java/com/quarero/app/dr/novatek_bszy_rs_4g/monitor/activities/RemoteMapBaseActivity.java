/*
 * Base screen for the remote vehicle map. It hosts a map fragment, a title bar, a status icon, a
 * floating message card and a bottom area that subclasses fill through setFixedView or
 * setDragupView. While resumed it listens on local broadcasts for location and device-status
 * responses. It caches the last coordinates, time and address, and forwards the position to the
 * map fragment through onMapUpdate. The cached coordinates also build the view URIs that open an
 * installed external map app from the navigation panel.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.fragments.CustomMapFragment;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.RemoteKitThread;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.WakeupKit;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.util.ToastUtils;

public class RemoteMapBaseActivity extends BaseActivity {

  private static final String TAG = "MapBase";
  /**
   * Last value passed to setDeviceStatus; clickStatus reads it to word its toast.
   */
  private boolean online = false;
  private FrameLayout fixedContainer;
  private FrameLayout dragupContainer;
  private BottomSheetBehavior bottomSheet;
  private View naviLayout;
  private TextView baseTitle;
  private TextView titleButton;
  private View floatCard;
  private TextView floatMsg;
  public ImageView ivMsgDot;
  private ImageView statusIcon;
  private LayoutInflater inflater;
  private View fixedPlaceholder;
  private CustomMapFragment mapFragment;
  /**
   * Stays 0 until the first location broadcast arrives, so map links built before then point at
   * 0,0.
   */
  private double locationLat;
  private double locationLng;
  private String locationTime;
  private String locationAddress;
  private BroadcastReceiver statusReceiver;
  private Toast currentToast;
  /**
   * Shared fallback layout params, wrap content and anchored bottom center, used when an inflated
   * panel carries none.
   */
  public FrameLayout.LayoutParams cbParam;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remote_map_base_bszy_rs_4g);
    inflater = LayoutInflater.from(this);
    initView();
    initReceiver();

    // 初始化设备消息设备
    hideFloatMsg();
    // The status icon starts hidden; subclasses call showDeivceStatus(true) to show it, while
    // onResume still sets its image.
    showDeivceStatus(false);
  }

  private void initView() {
    fixedContainer = findViewById(R.id.fixed_container);
    fixedPlaceholder = findViewById(R.id.fixed_placeholder);
    dragupContainer = findViewById(R.id.dragup_container);
    naviLayout = findViewById(R.id.navi_layout);
    baseTitle = (TextView) findViewById(R.id.base_title);
    titleButton = (TextView) findViewById(R.id.base_title_button);
    floatCard =  findViewById(R.id.float_card);
    floatMsg = findViewById(R.id.float_msg);
    ivMsgDot = findViewById(R.id.msg_dot);
    statusIcon = findViewById(R.id.status_icon);
    //初始化下拉空间
    bottomSheet = BottomSheetBehavior.from(dragupContainer);
    // Starts fully transparent; onDragViewSlide then raises the alpha as the sheet is dragged up.
    dragupContainer.setBackgroundColor(argb(0f));
    // Routes sheet events to the overridable hooks; a later setBottomSheetCallback replaces this
    // callback and stops those hooks.
    bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override public void onStateChanged(@NonNull View view, int newState) {
        onDragViewStateChanged(newState);
      }

      @Override public void onSlide(@NonNull View view, float slideOffset) {
        onDragViewSlide(slideOffset);
      }
    });
    cbParam =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    CustomMapFragment fragment =
        (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.root_map);
    fragment.setRetainInstance(true); //横竖屏切换后不销毁fragment
    mapFragment = fragment;
  }

  /**
   * Only builds the receiver; onResume registers it and onPause removes it, so broadcasts are seen
   * only while the screen is in front.
   */
  private void initReceiver() {

    statusReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {

          case RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION:
            // Missing extras default to 0 for the coordinates and to null for time and address.
            locationLat = intent.getDoubleExtra("lat", 0);
            locationLng = intent.getDoubleExtra("lng", 0);
            locationTime = intent.getStringExtra("time");
            locationAddress = intent.getStringExtra("address");

            onMapUpdate(locationLat, locationLng, locationTime, locationAddress);
            break;
          case RemoteKitThread.RESPONSE_DEVICE_STATUS:
            // This local shadows the field; setDeviceStatus is what writes the field.
            boolean online = intent.getBooleanExtra("online", false);
            setDeviceStatus(online);
            break;
        }
      }
    };
  }

  /**
   * Moves the car marker only while the fragment is attached; subclasses override this to fill
   * their own panels and call super first.
   */
  public void onMapUpdate(double latitude, double longitude, String timeStr, String address) {
    if (mapFragment != null && mapFragment.isAdded()) {
      mapFragment.updateCarLocation(latitude, longitude);
    }
  }

  public void setActionTitle(String title) {
    baseTitle.setText(title);
  }

  public void setActionRight(String title) {
    titleButton.setText(title);
  }

  public void onDragViewSlide(float fraction) {
    dragupContainer.setBackgroundColor(argb(fraction));
  }

  /**
   * Puts a rounded alpha byte on top of white RGB: 0f gives 0x00FFFFFF, 0.5f gives (int)128.0 =
   * 128, so 0x80FFFFFF, and 1f gives 255, so 0xFFFFFFFF as a negative int.
   */
  public static int argb(float alpha) {
    int WHITE = 0x00ffffff;
    return WHITE + ((int) (alpha * 255.0f + 0.5f) << 24);
  }

  /**
   * Empty hook for subclasses, called with BottomSheetBehavior state constants.
   */
  public void onDragViewStateChanged(int state) {
  }

  /**
   * Inflates with the container as parent so XML layout params resolve, but without attaching; the
   * view is added below with those params or cbParam.
   */
  public View setDragupView(int layoutId) {
    FrameLayout dragupContainer = findViewById(R.id.dragup_container);
    View view = inflater.inflate(layoutId, dragupContainer, false);
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params == null) {
      params = cbParam;
    }
    // The placeholder is INVISIBLE here, so it keeps its space, whereas setFixedView makes it
    // GONE; the two containers are shown one at a time.
    fixedPlaceholder.setVisibility(View.INVISIBLE);
    fixedContainer.setVisibility(View.INVISIBLE);
    dragupContainer.setVisibility(View.VISIBLE);
    dragupContainer.addView(view, params);
    return view;
  }

  public View setFixedView(int layoutId) {
    FrameLayout container = findViewById(R.id.fixed_container);
    View view = inflater.inflate(layoutId, container, false);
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

  /**
   * Replaces the callback set in initView, so onDragViewSlide no longer fades the background
   * unless the new callback calls it.
   */
  public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
    bottomSheet.setBottomSheetCallback(callback);
  }

  public void setPeekHeight(int height) {
    bottomSheet.setPeekHeight(height);
  }

  public int getPeekheight() {
    return bottomSheet.getPeekHeight();
  }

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

  public void clickBack(View v) {
    finish();
  }

  public void clickStatus(View v) {
    ToastUtils.showShort(
        "记录仪设备状态：" + (online ? "在线" : "离线"));
  }

  /**
   * Posted to the UI thread so that background threads may call it; isMsgDotShown reads the view
   * directly and can lag a pending post.
   */
  public void showMsgDot(final boolean show) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        ivMsgDot.setVisibility(show ? View.VISIBLE : View.GONE);
      }
    });
  }

  public boolean isMsgDotShown() {
    return ivMsgDot.getVisibility() == View.VISIBLE;
  }

  /**
   * The new listener replaces any earlier one; hideFloatMsg clears it so a hidden card holds no
   * listener.
   */
  public void showFloatMsg(String msg, View.OnClickListener click) {
    floatMsg.setText(msg);
    floatCard.setVisibility(View.VISIBLE);
    floatCard.setOnClickListener(click);
  }

  public void hideFloatMsg() {
    floatCard.setVisibility(View.GONE);
    floatCard.setOnClickListener(null);
  }

  public void setDeviceStatus(boolean _online) {
    online = _online;
    statusIcon.setImageResource(
        _online ? R.drawable.map_device_online : R.drawable.map_device_offline);
  }

  public void showDeivceStatus(boolean show) {
    statusIcon.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setTabSelected(Button button, boolean selected) {
    button.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
    button.setTextColor(selected ? Color.parseColor("#FF9539") : Color.BLACK);
  }

  public void clickActionR(View v) {
  }

  public void clickNavi(View v) {
    toggleNaviLayout();
  }

  /**
   * Flips visibility, so each map click handler below closes the panel that clickNavi opened.
   */
  private void toggleNaviLayout() {
    boolean vis = naviLayout.getVisibility() == View.VISIBLE;
    naviLayout.setVisibility(vis ? View.GONE : View.VISIBLE);
  }

  /**
   * The URI is opened only if the package is installed; the panel toggles closed either way.
   */
  public void clickAMap(View v) {
    String packageName = "com.autonavi.minimap";
    String uri = "androidamap://viewMap?sourceApplication=SampleApp"
        + "&poiname="
        + "车辆位置"
        + "&lat="
        + locationLat
        + "&lon="
        + locationLng
        + "&dev=0";
    openMapApp(packageName, uri);
    toggleNaviLayout();
  }

  public void clickCar(View v) {
    if (mapFragment != null && mapFragment.isAdded()) {
      mapFragment.locateCar();
    }
  }

  public void clickBMap(View v) {
    String packageName = "com.baidu.BaiduMap";
    double lat = locationLat;
    double lng = locationLng;

    String label = "车辆位置";

    String uri = "baidumap://map/marker?" + "location=" + lat + "," + lng
        + "&title=" + label + "&coord_type=gcj02&traffic=on&src=SampleApp";

    openMapApp(packageName, uri);
    toggleNaviLayout();
  }

  public void clickTMap(View v) {
    String packageName = "com.tencent.map";
    String label = "车辆位置";

    String uri = "qqmap://map/marker?" + "marker=coord:" + locationLat + "," + locationLng
        + ";title:"
        + label
        + "&referer=SampleApp";

    openMapApp(packageName, uri);
    toggleNaviLayout();
  }

  /**
   * Starts ACTION_VIEW for the URI only when the package is installed, otherwise shows a toast;
   * the intent names no package, so any app that handles the scheme may receive it.
   */
  private void openMapApp(String packageName, String uri) {
    boolean installed = isPackageInstalled(packageName);

    if (installed) {

      Intent intent = new Intent(Intent.ACTION_VIEW);

      intent.setData(Uri.parse(uri));
      startActivity(intent);
    } else {
      toast("无法打开地图");
    }
  }

  /**
   * getPackageInfo throws NameNotFoundException for an absent package, which maps to false here.
   */
  public boolean isPackageInstalled(String packageName) {
    try {
      PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
      return info != null;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override public void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction(RemoteKitThread.RESPONSE_UPDATE_MAP_LOCATION);
    filter.addAction(RemoteKitThread.RESPONSE_DEVICE_STATUS);
    // Registered before the request below is sent, so the reply arrives while the receiver is
    // listening.
    LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);

    // 请求更新车辆位置
    Intent request = new Intent(RemoteKitThread.REQUEST_UPDATE_MAP_LOCATION);
    LocalBroadcastManager.getInstance(this).sendBroadcast(request);

    // Seeds the icon from WakeupKit's last known status until a status broadcast arrives.
    setDeviceStatus(WakeupKit.getLastOnline());
  }

  @Override public void onPause() {
    super.onPause();
    // Paired with the registration in onResume, using the same receiver instance.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
  }

  /**
   * Cancels the previous toast so rapid messages replace each other instead of queuing, and runs
   * on the UI thread so callers on any thread may use it.
   */
  public void toast(final String msg) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (currentToast != null) {
          currentToast.cancel();
        }
        currentToast = Toast.makeText(RemoteMapBaseActivity.this, msg, Toast.LENGTH_SHORT);
        currentToast.show();
      }
    });
  }
}
