/*
 * Collects device and environment details: SIM state, operator code, app version, brand, a system
 * platform property, a stable device id hash, and the last known location. Most methods catch
 * their own errors and return an empty string or null instead of throwing. The device id is
 * computed once and then read back from the "CarNet" preferences file, and the location lookup
 * stores its last result in a static field.
 */
package com.quarero.carnet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.SPUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileInfoUtil {

    /**
     * Built once when the class loads, from the external storage path.
     */
    static String ROOTDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/";

    /**
     * Whether a usable SIM card is in the phone.
     */
    public static boolean hasSimCard(Context context) {
        // True only when the SIM state is SIM_STATE_READY; a missing TelephonyManager gives false.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 获取运营商类型
     *
     * @param context
     * @return 1 移动，2 联通，3 电信，0 其它，无SIM信息时为空串
     */
    public static String getClientOper(Context context) {
        String operator = "";
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        // getSimOperator gives the operator code string that is compared below; a null result
        // leaves the empty string.
        String IMSI = telephonyManager.getSimOperator();
        if (IMSI != null) {
            if (IMSI.equals("46000") || IMSI.equals("46002")
                    || IMSI.equals("46007")) {
                // 中国移动
                operator = "1";
            } else if (IMSI.equals("46001")) {
                // 中国联通
                operator = "2";
            } else if (IMSI.equals("46003")) {
                // 中国电信
                operator = "3";
            } else {
                // 其它
                operator = "0";
            }
        }
        return operator;
    }

    public static String getClientVersion(Context context) {
        String localVersion = "";
        try {
            // Returns "" if the package lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static String getClientBrand() {
        // Joined with no separator, e.g. brand "Acme" and model "X1" give "AcmeX1".
        return Build.BRAND + Build.MODEL;
    }

    /**
     * @return 平台为 T2 或 T3 时返回 true
     */
    public static boolean isNwdT2() {
        // Reads the platform property through reflection on each of the two comparisons.
        return "T2".equals(getVTPlatform()) || "T3".equals(getVTPlatform());
    }

    public static String getVTPlatform() {
        String vtpltfom = "";
        try {
            // Calls the static SystemProperties.get through reflection; any failure is printed and
            // "" is returned.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            vtpltfom = (String) get.invoke(clz, "ro.product.platform");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vtpltfom;
    }


    /**
     * 获取设备系列号
     *
     * @param context
     * @return 设备信息的MD5值
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSeriesNo(Context context) {
        // Once a value is cached under "seriesNo1", it is returned and the build fields are not
        // read again.
        String seriesNo = SPUtils.getInstance("CarNet").getString("seriesNo1");
        if (!TextUtils.isEmpty(seriesNo)) {
            return seriesNo;
        }
        // Build fields and the TimaUtils IMEI go into a JSON object, which is hashed to a
        // 32-character lowercase hex id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", android.os.Build.PRODUCT);
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("serial", android.os.Build.SERIAL);
            jsonObject.put("brand", android.os.Build.BRAND);
            jsonObject.put("id", android.os.Build.ID);
            jsonObject.put("manufacturer", android.os.Build.MANUFACTURER);
            //IMEI
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = TimaUtils.getTimaIMEI(context);
            jsonObject.put("device_id", imei);
            //摘要
            seriesNo = md5(jsonObject.toString());
            // Cached only after hashing succeeds; on a JSONException the method returns the
            // earlier, empty cached value.
            SPUtils.getInstance("CarNet").put("seriesNo1", seriesNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seriesNo;
    }

    private static String md5(String content) {
        byte[] hash;
        try {
            // Unlike Md5Util, a missing algorithm or charset throws a RuntimeException instead of
            // giving null.
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            // Lowercase hex with zero padding, so the id differs in case from Md5Util's output for
            // the same input.
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private static Location lastKnownLocation;
    private static boolean locationFetched = false;

    /**
     * Stores the lookup in the static lastKnownLocation before returning it.
     */
    public static Location getLastKnownLocation(Context context, boolean refetch) {
        if (!locationFetched || !refetch) {
            lastKnownLocation = getLastKnownLocation(context);
        }
        return lastKnownLocation;
    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        Location location = null;
        try {
            if (context != null) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Tries the GPS, network and passive providers in that order and keeps the
                    // first non-null fix.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (context != null) {
            Log.d("MobileInfoUtil", "getLastKnownLocation, location:" + location);
        }
        return location;
    }
}
