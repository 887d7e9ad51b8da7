/*
 * Static helpers for AMap screens, grouped around camera moves, marker and circle removal, and
 * info-window toggling. Others build display text for distances, durations and address lines. The
 * rest convert coordinates, check location and network settings, and start a one-shot location
 * request. Each method works only on its arguments and the few zoom constants, so it needs no
 * set-up. Most map helpers ignore a null map or marker instead of throwing.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.map.model;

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
import com.amap.api.maps.CameraUpdate;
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

public class MapUtils {

    public static final float SCALE_12 = 12f;
    public static final float SCALE_14 = 14f;
    public static final float SCALE_15 = 15f;
    public static final float SCALE_16 = 16f;

    /**
     * This animates toward the target, while moveCamera jumps there at once. A null map or point
     * makes the call do nothing.
     */
    public static void animateCamera(AMap aMap, LatLng latLng, float scale) {
        if (aMap != null && latLng != null) {
            // 设置地图的地理中心变化视角
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }
    }

    /**
     * Returns the trimmed text, or an empty result when the field, its text, or its trimmed
     * content is missing or blank.
     */
    public static String checkEditText(EditText editText) {
        if (editText != null && editText.getText() != null
                && !editText.getText().toString().trim().equals("")) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Keeps the input order, one LatLng per point. A null list throws when the loop starts.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();
        for (LatLonPoint point : shapes) {
            LatLng latLng = convertToLatLng(point);
            lineShapes.add(latLng);
        }
        return lineShapes;
    }

    /**
     * 转换坐标系
     *
     * @return Location
     */
    public static Location convertCoordinate(double lat, double lon) {
        // If the converter returns null or throws, the Location is returned with its default
        // coordinates, so callers cannot tell failure from a real result by type.
        Location location = new Location("");
        try {
            CoordinateConverter converter = new CoordinateConverter(ContextForever.get());
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点 LatLng类型
            converter.coord(new LatLng(lat, lon));
            // 执行转换操作,获取转换后的坐标
            LatLng desLatLng = converter.convert();
            if (desLatLng != null) {
                location.setLatitude(desLatLng.latitude);
                location.setLongitude(desLatLng.longitude);
            }

            return location;
        } catch (Exception e) {
            e.printStackTrace();
            return location;
        }
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static void delayProcess(final Runnable runnable, long delayTime) {
        // A Handler made with no arguments binds to the calling thread's Looper. So this must be
        // called from a thread that has one, such as the main thread, and the runnable runs there.
        new Handler().postDelayed(runnable, delayTime);
    }

    /**
     * Returns the new marker, and the caller must replace its reference with it. If the map or
     * options are null, null is returned and the old marker is not removed.
     */
    public static Marker drawMapMarker(AMap aMap, Marker marker,
                                       MarkerOptions markerOptions) {
        if (aMap == null || markerOptions == null) {
            return null;
        } else {
            removeMarker(marker); // 先移除原来的，然后在添加，让原来的图片消失
            return aMap.addMarker(markerOptions);
        }
    }

    public static String getFormattedInfo(String date, String address) {
        String info = address + "<br/>";
        info += "<small>" + date + "</small>";
        // fromHtml turns the markup into text with a line break between address and date. toString
        // then drops the small styling, and any tags inside the arguments are stripped too.
        return Html.fromHtml(info).toString();
    }

    /**
     * Above 10000 m the value is cut to whole kilometres (12345 gives 12 km). From 1001 to 10000 m
     * it uses one decimal (1500 gives 1.5 km, 10000 gives 10.0 km). From 101 to 1000 m it rounds
     * down to 50 m (237 gives 200 m). Smaller values round down to 10 m, with 0 raised to 10 (5
     * gives 10 m).
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter > 10000) // 10 km
        {
            int dis = lenMeter / 1000;
            return dis + "公里";
        }

        if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            return dstr + "公里";
        }

        if (lenMeter > 100) {
            int dis = lenMeter / 50 * 50;
            return dis + "米";
        }

        int dis = lenMeter / 10 * 10;
        if (dis == 0) {
            dis = 10;
        }
        return dis + "米";
    }

    /**
     * Above one hour, hours and minutes are shown and leftover seconds are dropped (3725 gives 1
     * hour 2 minutes). Exactly 3600 falls through to 60 minutes. Values under 60 are shown in
     * seconds.
     */
    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            int hour = second / 3600;
            int minute = (second % 3600) / 60;
            return hour + "小时" + minute + "分钟";
        }
        if (second >= 60) {
            int minute = second / 60;
            return minute + "分钟";
        }
        return second + "秒";
    }

    /**
     * Falls back to SCALE_16 when no map is given.
     */
    public static float getZoomLevel(AMap aMap) {
        if (aMap != null) {
            return aMap.getCameraPosition().zoom;
        } else {
            return SCALE_16;
        }
    }

    public static void hideInfoWindow(Marker marker) {
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    public static void hideSoftInputFromWindow(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // 判断定位服务是否打开
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                // If the setting is missing, locationMode stays 0. That equals LOCATION_MODE_OFF,
                // so the method reports location as disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Before KitKat, location counts as on when any provider is listed as allowed.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Requires an active network that is both connected and in the CONNECTED state. A
            // missing connectivity service also gives false.
            return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    /**
     * Compares the doubles exactly, with no tolerance, and both arguments must be non-null.
     */
    public static boolean isSameLatlng(LatLng latlng1, LatLng latlng2) {
        return latlng1.latitude == latlng2.latitude && latlng1.longitude == latlng2.longitude;
    }

    /**
     * Each call builds a new client for a single high-accuracy fix sent to the listener. If set-up
     * throws, the error is only printed and the listener is never called.
     */
    public static void locationOnece(Context context, AMapLocationListener locationListener) {
        try {
            AMapLocationClient mlocationClient = new AMapLocationClient(context);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            mlocationClient.setLocationListener(locationListener);
            // 使用高精度定位模式，单次定位
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moveCamera(AMap aMap, LatLng latLng, float scale) {
        if (aMap != null && latLng != null) {
            // 改变地图的地理中心而不改变视角
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }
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

    /**
     * scrollBy takes screen pixel offsets, not coordinates, and moves the camera with no
     * animation.
     */
    public static void scrollCenter(AMap aMap, float dx, float dy) {
        if (aMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(dx, dy);
            aMap.moveCamera(cameraUpdate);
        }
    }

    public static void showInfoWindow(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    public static void startLocationActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets this start from a non-activity context, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null marker takes the else branch, where hideInfoWindow does nothing with it.
     */
    public static void toggleInfoWindow(Marker marker) {
        if (marker != null && !marker.isInfoWindowShown()) {
            showInfoWindow(marker);
        } else {
            hideInfoWindow(marker);
        }
    }

    /**
     * Changes only the zoom and keeps the current centre, jumping there with no animation.
     */
    public static void zoomTo(AMap aMap, float zoomLevel) {
        if (aMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);
            aMap.moveCamera(cameraUpdate);
        }
    }

}
