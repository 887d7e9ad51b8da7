/*
 * Static helpers for the AMap screens. They cover camera moves and zooms that skip a null map or
 * target, null-tolerant handling of markers, circles and info windows, GPS-to-map coordinate
 * conversion, distance and duration text with Chinese unit suffixes, and checks of location
 * settings and network state. No state is kept between calls; each method works only on its
 * arguments, except that conversion also takes a context from ContextForever.get().
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model;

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
import com.amap.api.maps.model.CameraPosition;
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

    /**
     * Zoom levels; SCALE_16 is also the value getZoomLevel returns when there is no map.
     */
    public static final float SCALE_12 = 12f;

    public static final float SCALE_14 = 14f;

    public static final float SCALE_15 = 15F;

    public static final float SCALE_16 = 16F;

    /**
     * Animates to the point at the given zoom. A null map or point is silently ignored.
     */
    public static void animateCamera(AMap aMap, LatLng latLng, float scale) {
        if (aMap == null || latLng == null) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
    }

    /**
     * Returns the trimmed text, or "" when the field, its text or the trimmed text is missing or
     * empty.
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
     * Converts each point in order. A null list throws, because it is iterated directly.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        for (LatLonPoint point : shapes) {
            LatLng latLngTemp = convertToLatLng(point);
            lineShapes.add(latLngTemp);
        }
        return lineShapes;
    }

    /**
     * Converts a GPS coordinate to the map's coordinate system. The Location starts at 0,0 with an
     * empty provider and is returned unchanged if the conversion returns null or throws, so a
     * failed conversion looks the same as a real (0,0).
     */
    public static Location convertCoordinate(double latitude, double longitude) {
        Location location = new Location("");
        try {
            CoordinateConverter converter = new CoordinateConverter(ContextForever.get());
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(latitude, longitude));
            LatLng gpsLatLng = converter.convert();
            if (gpsLatLng != null) {
                location.setLatitude(gpsLatLng.latitude);
                location.setLongitude(gpsLatLng.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    public static void delayProcess(Runnable runnable, long delay) {
        // new Handler() binds to the calling thread's Looper, so the caller needs a looper thread
        // such as the main thread, and the runnable later runs on that thread.
        new Handler().postDelayed(runnable, delay);
    }

    /**
     * Replaces a marker: removes the old one if it exists and returns the newly added one. Returns
     * null and leaves the old marker untouched when the map or the options are null.
     */
    public static Marker drawMapMarker(AMap aMap, Marker marker, MarkerOptions options) {
        if (aMap == null || options == null) {
            return null;
        } else {
            removeMarker(marker);
            return aMap.addMarker(options);
        }
    }

    public static String getFormattedInfo(String date, String address) {
        // The HTML is rendered and then flattened to plain text, so the result is the address, a
        // line break and then the date; the <small> styling is lost.
        return Html.fromHtml(address + "<br/>"
                + "<small>" + date + "</small>").toString();
    }

    public static String getFriendlyLength(int lenMeter) {
        // Above 10000 m, whole kilometres are shown truncated: 12345 becomes "12公里".
        if (lenMeter > 10000) // 10 km
        {
            int dis = lenMeter / 1000;
            return dis + "公里";
        }

        // From 1001 m to 10000 m, one decimal is shown: 1500 becomes "1.5公里" and 10000 becomes
        // "10.0公里".
        if (lenMeter > 1000) {
            float dis = (float) lenMeter / 1000;
            DecimalFormat fnum = new DecimalFormat("##0.0");
            String dstr = fnum.format(dis);
            return dstr + "公里";
        }

        // From 101 m to 1000 m, the value is rounded down to a multiple of 50: 149 becomes "100米".
        if (lenMeter > 100) {
            int dis = lenMeter / 50 * 50;
            return dis + "米";
        }

        // At 100 m or less, the value is rounded down to a multiple of 10, with 10 as the minimum:
        // 5 becomes "10米".
        int dis = lenMeter / 10 * 10;
        if (dis == 0) {
            dis = 10;
        }

        return dis + "米";
    }

    public static String getFriendlyTime(int second) {
        // Exactly 3600 s falls into the minutes branch as "60分钟". Above that, hours and leftover
        // minutes are shown with seconds dropped: 3725 becomes "1小时2分钟".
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

    public static float getZoomLevel(AMap aMap) {
        if (aMap != null) {
            CameraPosition cameraPosition = aMap.getCameraPosition();
            return cameraPosition.zoom;
        }
        // Falls back to SCALE_16 when there is no map.
        return MapUtils.SCALE_16;
    }

    public static void hideInfoWindow(Marker marker) {
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    public static void hideSoftInputFromWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token selects the window whose soft keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isLocationEnabled(Context context) {
        // From KITKAT on, any location mode other than OFF counts as enabled, and a missing
        // setting gives false. Older releases check whether any provider is listed as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String providers = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgrConn != null) {
            NetworkInfo netInfo = mgrConn.getActiveNetworkInfo();
            // An active network must report connected both through isConnected and through its
            // state; a missing manager or no active network gives false.
            if (netInfo == null || !netInfo.isConnected()
                    || netInfo.getState() != NetworkInfo.State.CONNECTED) {
                isAvailable = false;
            }
        } else {
            isAvailable = false;
        }
        return isAvailable;
    }

    public static boolean isSameLatlng(LatLng latlng1, LatLng latlng2) {
        // Compares the doubles exactly, so tiny differences count as different points. Null
        // arguments throw.
        return latlng1.latitude == latlng2.latitude && latlng1.longitude == latlng2.longitude;
    }

    /**
     * Requests a single high-accuracy fix that is delivered to the listener. Exceptions while
     * creating or starting the client are printed and swallowed, so in that case the listener may
     * never be called.
     */
    public static void locationOnece(Context context, AMapLocationListener listener) {
        try {
            AMapLocationClient aMapLocationClient = new AMapLocationClient(context);
            AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
            aMapLocationClient.setLocationListener(listener);
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            aMapLocationClientOption.setOnceLocation(true);
            aMapLocationClient.setLocationOption(aMapLocationClientOption);
            aMapLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moveCamera(AMap aMap, LatLng latlng, float zoom) {
        if (aMap == null || latlng == null) {
            return;
        }
        // Jumps without animation, unlike animateCamera.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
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
            // Shifts the visible map by x and y in screen pixels, without animation.
            aMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
        }
    }

    public static void showInfoWindow(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    public static void startLocationActivity(Context context) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-activity context start the settings screen.
        locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(locationIntent);
    }

    public static void toggleInfoWindow(Marker marker) {
        // Shows the window only when the marker exists and its window is hidden; otherwise it
        // hides the window, which does nothing for a null marker.
        if (marker != null && !marker.isInfoWindowShown()) {
            showInfoWindow(marker);
        } else {
            hideInfoWindow(marker);
        }
    }

    public static void zoomTo(AMap aMap, float zoom) {
        if (aMap != null) {
            // Changes only the zoom and keeps the current centre.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }
}
