/*
 * Static helpers for the AMap screens, with no state kept between calls. They cover text and
 * network checks, the location setting, marker, circle and camera operations that do nothing for
 * null arguments, a single high-accuracy location request, conversion from GPS coordinates, and
 * duration and distance labels in Chinese units. convertCoordinate is the only method that does
 * not get its Context from the caller; it uses ContextForever.get(). The SCALE constants are the
 * zoom levels given to the camera helpers.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model;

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

public class MapUtils {

    public static final float SCALE_12 = 12;
    public static final float SCALE_14 = 14;
    public static final float SCALE_15 = 15;
    public static final float SCALE_16 = 16;

    /**
     * 判断edittext是否null
     */
    public static String checkEditText(EditText editText) {
        // Text made only of whitespace counts as empty; otherwise the trimmed text is returned.
        if (editText != null && editText.getText() != null && !editText.getText().toString().trim().equals("")) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // Only a connected active network counts; a null manager or no active network
                // gives false.
                return activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    /**
     * 判断当前是否已经打开定位
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        // From KitKat on, LOCATION_MODE is read and any mode other than off counts as enabled; a
        // missing setting gives false. Older releases count location as enabled when the
        // allowed-providers list is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public static void startLocationActivity(Context context) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // the application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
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

    public static void toggleInfoWindow(Marker marker) {
        // A null marker goes to the else branch, where hideInfoWindow ignores it.
        if (marker != null && !marker.isInfoWindowShown()) {
            showInfoWindow(marker);
        } else {
            hideInfoWindow(marker);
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
     * The old marker is removed only when a new one can be added. With a null map or options, the
     * old marker stays and null is returned.
     */
    public static Marker drawMapMarker(AMap map, Marker markerToRemove, MarkerOptions markerOptions) {
        if (map != null && markerOptions != null) {
            removeMarker(markerToRemove);
            return map.addMarker(markerOptions);
        }
        return null;
    }

    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();
        // shapes must not be null; the result keeps the input order, with one LatLng per point.
        for (LatLonPoint point : shapes) {
            LatLng latLngTemp = MapUtils.convertToLatLng(point);
            lineShapes.add(latLngTemp);
        }
        return lineShapes;
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static void hideSoftInputFromWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void delayProcess(Runnable runnable, long millis) {
        // new Handler() binds to the Looper of the calling thread, so this must be called from a
        // thread that has one.
        new Handler().postDelayed(runnable, millis);
    }

    /**
     * Jumps at once; animateCamera below does the same move with animation. Both do nothing for a
     * null map or position.
     */
    public static void moveCamera(AMap aMap, LatLng latLng, float scale) {
        if (aMap != null && latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }
    }

    public static void animateCamera(AMap aMap, LatLng latLng, float scale) {
        if (aMap != null && latLng != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        }
    }

    public static void scrollCenter(AMap aMap, float x, float y) {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
        }
    }

    public static void zoomTo(AMap aMap, float level) {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
        }
    }

    public static float getZoomLevel(AMap aMap) {
        if (aMap != null) {
            return aMap.getCameraPosition().zoom;
        }
        // With no map, returns 16, the same value as SCALE_16.
        return 16f;
    }

    /**
     * 一次定位
     */
    public static void locationOnece(Context context, AMapLocationListener listener) {
        // setOnceLocation asks the SDK for a single result to the listener. An exception while
        // creating or starting the client is only logged, and the listener then gets nothing.
        try {
            AMapLocationClient locationClient = new AMapLocationClient(context);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(listener);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getFormattedInfo(String startTime, String address) {
        String content = address + "<br/>";
        String smallTxt = "<small>" + startTime + "</small>";
        // fromHtml turns <br/> into a line break and drops the <small> tag, so the result is plain
        // text: the address, a new line, then the start time.
        return Html.fromHtml(content + smallTxt).toString();
    }

    /**
     * Compares exact double values; a null argument throws.
     */
    public static boolean isSameLatlng(LatLng latLng1, LatLng latLng2) {
        return latLng1.latitude == latLng2.latitude && latLng1.longitude == latLng2.longitude;
    }

    /**
     * Over an hour gives hours and minutes, e.g. 3725 s gives 1 hour 2 minutes (3725/3600 = 1,
     * 125/60 = 2). Exactly 3600 goes to the minutes branch as 60 minutes, and under 60 gives
     * seconds. Leftover seconds are dropped.
     */
    public static String getFriendlyTime(int second) {
        if (second > 3600) {
            int hour = second / 3600;
            int miniate = (second % 3600) / 60;
            return hour + "小时" + miniate + "分钟";
        }
        if (second >= 60) {
            int miniate = second / 60;
            return miniate + "分钟";
        }
        return second + "秒";
    }

    /**
     * Over 10 km gives whole kilometres rounded down (15678 gives 15). Over 1 km gives one decimal
     * (2340 gives 2.3; 10000 gives 10.0). Over 100 m rounds down to a multiple of 50 (237 gives
     * 200; 1000 gives 1000). Smaller values round down to a multiple of 10, and 0 is shown as 10
     * (7 gives 10).
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter > 10000) {
            int fnum = lenMeter / 1000;
            return fnum + "公里";
        }
        if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String fstr = fnum.format(dis);
            return fstr + "公里";
        }
        if (lenMeter > 100) {
            int lenDM = lenMeter / 50;
            lenMeter = lenDM * 50;
            return lenMeter + "米";
        }
        int lenDM = lenMeter / 10;
        lenMeter = lenDM * 10;
        if (lenMeter == 0) {
            lenMeter = 10;
        }
        return lenMeter + "米";
    }

    /**
     * Converts GPS coordinates to the map's coordinate system. If an exception occurs or convert
     * returns null, the Location keeps its default latitude and longitude of 0, so callers see
     * (0,0).
     */
    public static Location convertCoordinate(double lat, double lng) {
        Location location = new Location("");
        try {
            CoordinateConverter converter = new CoordinateConverter(ContextForever.get());
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(lat, lng));//注意这里的经纬度顺序为纬度，经度
            LatLng desLatlng = converter.convert();
            if (desLatlng != null) {
                //高德坐标转换之后的坐标
                location.setLatitude(desLatlng.latitude);
                location.setLongitude(desLatlng.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
