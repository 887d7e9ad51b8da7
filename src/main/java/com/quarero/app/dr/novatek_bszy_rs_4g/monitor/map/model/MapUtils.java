/*
 * Stateless static helpers around the AMap map: one-shot location requests, GPS-to-map coordinate
 * conversion, camera moves, marker, circle and info-window handling, location and network checks,
 * and Chinese-language formatting of distances and durations. The map and marker helpers do
 * nothing when given a null map or marker. The conversion helpers print and swallow exceptions and
 * return default values. The SCALE constants are zoom levels for the camera helpers.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model;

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
import com.amap.api.location.DPoint;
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

public class MapUtils {
    public static final float SCALE_12 = 12;
    public static final float SCALE_14 = 14;
    public static final float SCALE_15 = 15;
    public static final float SCALE_16 = 16;

    /**
     * Each call builds a new client and asks for a single high-accuracy fix. Results arrive only
     * through listener; if setup throws, the error is printed and the listener is never called.
     */
    public static void locationOnece(Context context, AMapLocationListener listener) {//定位一次位置
        try {
            AMapLocationClient aMapLocationClient = new AMapLocationClient(context);
            AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
            aMapLocationClient.setLocationListener(listener);//为定位客户端设置监听器
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式
            aMapLocationClientOption.setOnceLocation(true);//设置单次定位
            aMapLocationClient.setLocationOption(aMapLocationClientOption);
            aMapLocationClient.startLocation();//开启定位
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If conversion throws or yields null, the returned Location keeps latitude and longitude 0.
     */
    public static Location convertCoordinate(double lat, double lng) {
        Location location = new Location("");

        try {
            CoordinateConverter coordinateConverter = new CoordinateConverter(ContextForever.get());
            coordinateConverter.from(CoordinateConverter.CoordType.GPS);
            LatLng latLng = new LatLng(lat, lng);
            coordinateConverter.coord(latLng);
            latLng = coordinateConverter.convert();
            if (latLng != null) {
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Exact double comparison, so points that differ by any rounding count as different; a null
     * argument throws NullPointerException.
     */
    public static boolean isSameLatlng(LatLng latLng1, LatLng latLng2) {
        return latLng1.latitude == latLng2.latitude && latLng1.longitude == latLng2.longitude;
    }

    /**
     * Converts a latitude alone by pairing it with longitude 0 and keeping only the result's
     * latitude. Any exception, including a null result from convert, returns 0.0.
     */
    public static double getLatGCJ02(Context context, double wgsLat) {
        double latitude = 0.0D;

        try {
            com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(context);
            com.amap.api.location.CoordinateConverter.CoordType from = com.amap.api.location.CoordinateConverter.CoordType.GPS;
            converter.from(from);
            DPoint srcPoint = new DPoint(wgsLat, 0.0D);
            converter.coord(srcPoint);
            DPoint desPoint = converter.convert();
            latitude = desPoint.getLatitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latitude;
    }

    /**
     * Mirror of getLatGCJ02: pairs the longitude with latitude 0 and returns 0.0 on any failure.
     */
    public static double getLngGCJ02(Context context, double wgsLng) {
        double longitude = 0.0D;

        try {
            com.amap.api.location.CoordinateConverter converter = new com.amap.api.location.CoordinateConverter(context);
            com.amap.api.location.CoordinateConverter.CoordType from = com.amap.api.location.CoordinateConverter.CoordType.GPS;
            converter.from(from);
            DPoint srcPoint = new DPoint(0.0D, wgsLng);
            converter.coord(srcPoint);
            DPoint desPoint = converter.convert();
            longitude = desPoint.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return longitude;
    }

    /**
     * Animated version of moveCamera below; a null map or point is ignored.
     */
    public static void animateCamera(AMap amap, LatLng latLng, float scale) {
        if (amap != null && latLng != null) {
            amap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }

    }

    public static void moveCamera(AMap amap, LatLng latLng, float scale) {
        if (amap != null && latLng != null) {
            amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }

    }

    public static void zoomTo(AMap amap, float scale) {//调整缩放大小
        if (amap != null) {
            amap.moveCamera(CameraUpdateFactory.zoomTo(scale));
        }

    }

    /**
     * Shifts the camera by x and y in screen pixels, without animation.
     */
    public static void scrollCenter(AMap amap, float x, float y) {//滑动屏幕中心点
        if (amap != null) {
            amap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
        }

    }

    /**
     * No null guard, unlike the map helpers: context and v must be non-null.
     */
    public static void hideSoftInputFromWindow(Context context, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void removeCircle(Circle circle) {
        if (circle != null) {
            circle.remove();
        }

    }

    /**
     * Removes pre and returns the new marker, so callers must keep the result. With a null map or
     * null options, pre is left on the map and null is returned.
     */
    public static Marker drawMapMarker(AMap amap, Marker pre, MarkerOptions markerOptions) {
        if (amap != null && markerOptions != null) {
            removeMarker(pre);
            pre = amap.addMarker(markerOptions);
            return pre;
        } else {
            return null;
        }
    }

    public static void showInfoWindow(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
        }

    }

    public static void hideInfoWindow(Marker marker) {
        if (marker != null) {
            marker.hideInfoWindow();
        }

    }

    /**
     * A null marker falls through to hideInfoWindow, which ignores it.
     */
    public static void toggleInfoWindow(Marker marker) {
        if (marker != null && !marker.isInfoWindowShown()) {
            showInfoWindow(marker);
        } else {
            hideInfoWindow(marker);
        }

    }

    public static void removeMarker(Marker pre) {
        if (pre != null) {
            pre.remove();
        }

    }

    /**
     * Falls back to 16, the same value as SCALE_16, when there is no map.
     */
    public static float getZoomLevel(AMap amap) {
        return amap != null ? amap.getCameraPosition().zoom : 16.0F;
    }

    public static void startLocationActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * From KitKat on, reads the secure location_mode setting, where 0 means off, and a missing
     * setting counts as disabled. Older versions treat a non-empty allowed-providers string as
     * enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
                return locationMode != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
        }
    }

    /**
     * Returns the trimmed text, or "" for a null field, null text or whitespace-only input.
     */
    public static String checkEditText(EditText editText) {
        return editText != null && editText.getText() != null && !editText.getText().toString().trim().equals("") ? editText.getText().toString().trim() : "";
    }

    /**
     * True only when an active network exists and is both connected and in the CONNECTED state; a
     * missing ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Kilometres above 10000 m use integer division (12345 gives "12公里"). Above 1000 m one decimal
     * is shown (1500 gives "1.5公里"). Above 100 m the value is rounded down to 50 (345 gives
     * "300米"). Otherwise it is rounded down to 10, with a floor of 10 (87 gives "80米", 5 gives
     * "10米"). Boundaries fall to the lower branch: 10000 gives "10.0公里", 1000 gives "1000米".
     */
    public static String getFriendlyLength(int lenMeter) {
        return lenMeter > 10000 ? lenMeter / 1000 + "公里" : (lenMeter > 1000 ? new DecimalFormat("##0.0").format(lenMeter / 1000.0F) + "公里" : (lenMeter > 100 ? lenMeter / 50 * 50 + "米" : (lenMeter / 10 * 10 != 0 ? lenMeter / 10 * 10 : 10) + "米"));
    }

    /**
     * Leftover seconds are dropped: 3725 gives "1小时2分钟", 125 gives "2分钟" and 45 gives "45秒".
     * Exactly 3600 is not above the limit, so it gives "60分钟".
     */
    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            int hour = second / 3600;
            int miniate = second % 3600 / 60;
            return hour + "小时" + miniate + "分钟";
        } else {
            return second >= 60 ? second / 60 + "分钟" : second + "秒";
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; process then runs on that thread after delay milliseconds.
     */
    public static void delayProcess(Runnable process, long delay) {
        Handler handler = new Handler();
        handler.postDelayed(process, delay);
    }

    /**
     * Html.fromHtml(...).toString() drops the tags and turns the br into a line break, so the
     * result is plain text: the address, then createTime. A null address appears as "null".
     */
    public static String getFormattedInfo(String createTime, String address) {
        StringBuilder builder = new StringBuilder();
        builder.append(address).append("<br/>");
        builder.append("<small>").append(createTime).append("</small>");
        return Html.fromHtml(builder.toString()).toString();
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Returns a new list in the same order; a null list throws NullPointerException.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();

        for (LatLonPoint latLonPoint : shapes) {
            LatLng latLng = convertToLatLng(latLonPoint);
            lineShapes.add(latLng);
        }

        return lineShapes;
    }
}
