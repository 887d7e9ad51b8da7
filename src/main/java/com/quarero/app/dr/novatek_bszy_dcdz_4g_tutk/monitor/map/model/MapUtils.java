/*
 * Stateless static helpers for the map screens. They cover camera moves and zooms on an AMap,
 * marker, circle and info-window handling, coordinate conversion, one-shot location requests, and
 * text formatting of distances and durations. Most map helpers return without effect when the map
 * or marker passed in is null, so callers may pass objects that have not been created yet. The
 * system checks read settings or services through the given Context and return false when data is
 * missing.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.quarero.carnet.m.main.kit.ContextForever;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class MapUtils {
    public static final float SCALE_12 = 12.0f;
    public static final float SCALE_14 = 14.0f;
    public static final float SCALE_15 = 15.0f;
    public static final float SCALE_16 = 16.0f;

    /**
     * animateCamera moves to the target smoothly, unlike moveCamera below, which jumps.
     */
    public static void animateCamera(AMap aMap, LatLng latlng, float zoomLevel) {
        if (aMap == null || latlng == null)
            return;

        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
    }

    /**
     * Returns the trimmed text, or an empty string for a null field, null text or text of only
     * whitespace.
     */
    public static String checkEditText(EditText editText) {
        if (editText != null && editText.getText() != null
                && !(editText.getText().toString().trim().equals(""))) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Keeps the input order; an empty list gives an empty list, and a null list throws.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        for (LatLonPoint point : shapes) {
            LatLng latLngTemp = MapUtils.convertToLatLng(point);
            lineShapes.add(latLngTemp);
        }

        return lineShapes;
    }

    /**
     * 将GPS坐标转换为高德地图坐标
     */
    public static Location convertCoordinate(double lat, double lng) {
        // If the conversion throws or yields null, the Location keeps its default 0.0 latitude and
        // longitude, so callers get (0,0) rather than an exception.
        Location location = new Location("");
        try {
            CoordinateConverter converter = new CoordinateConverter(ContextForever.get());
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点 LatLng类型
            converter.coord(new LatLng(lat, lng));
            // 执行转换操作
            LatLng desLat = converter.convert();
            if (desLat != null) {
                location.setLatitude(desLat.latitude);
                location.setLongitude(desLat.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static void delayProcess(Runnable proc, long delayMillis) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(proc, delayMillis);
    }

    public static Marker drawMapMarker(AMap aMap, Marker marker, MarkerOptions markerOptions) {
        if (aMap == null || markerOptions == null)
            return null;
        // Removes the old marker before adding the new one. When the map or options are null, the
        // old marker stays and null is returned.
        removeMarker(marker);
        return aMap.addMarker(markerOptions);
    }

    public static String getFormattedInfo(String time, String address) {
        String formatInfo = address + "<br/>";
        formatInfo += "<small>" + time + "</small>";
        // Html.fromHtml drops the tags and turns the break into a line break, so the result is
        // plain text: address, newline, time.
        formatInfo = Html.fromHtml(formatInfo).toString();
        return formatInfo;
    }

    /**
     * Four bands. Above 10000 gives whole units with the first suffix (12345 gives 12). Above 1000
     * gives one decimal (2345 gives 2.3). Above 100 rounds down to a multiple of 50 (234 gives
     * 200, 1000 gives 1000). Anything lower rounds down to a multiple of 10 with a floor of 10 (37
     * gives 30, 5 gives 10).
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter > 10000) // 10 km
        {
            int dis = lenMeter / 1000;
            return dis + "\u516c\u91cc";
        }

        if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            return dstr + "\u516c\u91cc";
        }

        if (lenMeter > 100) {
            int dis = lenMeter / 50 * 50;
            return dis + "\u7c73";
        }

        int dis = lenMeter / 10 * 10;
        if (dis == 0) {
            dis = 10;
        }

        return dis + "\u7c73";
    }

    /**
     * Above 3600 seconds gives hours and leftover minutes with seconds dropped (3725 gives 1 and
     * 2). From 60 to 3600 gives whole minutes (3600 gives 60). Below 60 gives seconds.
     */
    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            int hour = second / 3600;
            int miniute = (second % 3600) / 60;
            return hour + "\u5c0f\u65f6" + miniute + "\u5206\u949f";
        }
        if (second >= 60) {
            int miniute = second / 60;
            return miniute + "\u5206\u949f";
        }

        return second + "\u79d2";
    }

    public static float getZoomLevel(AMap aMap) {
        // Falls back to SCALE_16 when there is no map.
        if (aMap != null)
            return aMap.getCameraPosition().zoom;
        return SCALE_16;
    }

    public static void hideInfoWindow(Marker marker) {
        if (marker != null)
            marker.hideInfoWindow();
    }

    public static void hideSoftInputFromWindow(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        // From KitKat on, the LOCATION_MODE setting decides, and a missing setting counts as
        // disabled. Older releases count location as enabled when any provider is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state are required, so a connecting network
            // counts as unavailable.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean isSameLatlng(LatLng point1, LatLng point2) {
        // Exact double comparison, so positions differing in the last digit count as different; a
        // null argument throws.
        return point1.latitude == point2.latitude && point1.longitude == point2.longitude;
    }

    public static void locationOnece(Context context, AMapLocationListener listener) {
        try {
            // The client is a local variable set up for a single high-accuracy fix. The listener
            // receives the result, and failures to create or start it are only printed.
            AMapLocationClient client = new AMapLocationClient(context);
            //初始化定位参数
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            client.setLocationListener(listener);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否满足单次定位
            option.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            client.setLocationOption(option);
            //启动定位
            client.startLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void moveCamera(AMap aMap, LatLng latlng, float zoomLevel) {
        if (aMap == null || latlng == null)
            return;

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
    }

    public static void removeCircle(Circle circle) {
        if (circle != null) {
            circle.remove();
        }
    }

    public static void removeMarker(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
    }

    public static void scrollCenter(AMap aMap, float x, float y) {
        if (aMap != null) {
            // Shifts the view by x and y screen pixels without animation.
            aMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
        }
    }

    public static void showInfoWindow(Marker marker) {
        if (marker != null)
            marker.showInfoWindow();
    }

    public static void startLocationActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);// 跳转到定位设置界面
        // NEW_TASK lets this start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void toggleInfoWindow(Marker marker) {
        // A null marker goes to hideInfoWindow, which ignores it.
        if (marker == null || marker.isInfoWindowShown())
            hideInfoWindow(marker);
        else
            showInfoWindow(marker);
    }

    public static void zoomTo(AMap aMap, float zoomLevel) {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }

    }

}
