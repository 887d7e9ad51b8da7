/*
 * Builds one JSON request per dash cam command and hands it, with the caller's ApiCallback, to the
 * shared JsonSocketEngine instance, returning whatever its action call returns. Every request
 * carries the token from DeviceKit.token plus a msg_id from CusCommand. Settings also add a type
 * key from CusKeywords and usually a param value. Two private builders produce the JSON, and a
 * failed build yields null, which is still passed on to the engine. The token is read when each
 * request is built, so a change to DeviceKit.token affects only requests built after it.
 */
package com.quarero.app.dr.ambarella_qx.device;

import com.quarero.app.dr.ambarella_qx.device.beans.BaseResponse;
import com.quarero.app.dr.ambarella_qx.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.TimaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行车记录仪Api
 *
 */

public class DeviceApi {

    /**
     * LeTV devices take the microphone setting under the micphone key and others under microphone.
     * A null DeviceKit.brand takes the microphone branch.
     */
    public static <T extends BaseResponse> T setSoundIndicator(String micState, ApiCallback<T> t) {
        String msg = null;
        if (DeviceKit.brand != null && BRAND_LETV.equals(DeviceKit.brand)) {
            msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.MICPHONE, micState);
        } else {
            msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.MICROPHONE, micState);
        }
        // The callback, with its sync flag and classz, travels unchanged to the engine alongside
        // the message.
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setVolume(String volume, ApiCallback<T> t) {
        // Example: setVolume("3", cb) builds an object with token, param "3", type "volume" and
        // msg_id 2.
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.VOLUME, volume);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    /*
     * set video resolution
     */
    public static <T extends BaseResponse> T setVideoResolution(String vResolution, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.VIDEO_RES, vResolution);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T getVideoResolution(ApiCallback<T> t) {
        // A settings read sends msg_id 1 and the type with no param, because buildRequest skips a
        // null value.
        String msg = buildRequest(CusCommand.CMD_GET_SETTING, CusKeywords.VIDEO_RES, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    /*
     * set video quality
     */
    public static <T extends BaseResponse> T setVideoQuality(String vQuality, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.VIDEO_QUALITY, vQuality);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setLoopingVideo(String state, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.REC_SPLIT, state);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setParkingMode(String state, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.PARKING_MODE, state);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setLDWS(String sensitivity, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.LDWS, sensitivity);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setFCWS(String sensitivity, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.FCWS, sensitivity);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setGSensor(String sensitivity, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.GSENSOR, sensitivity);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setTime(ApiCallback<T> t) {
        // The param is the string TimaUtil.formatDateString returns for the DATE_FORMAT pattern.
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.DATE, TimaUtil.formatDateString(CusKeywords.DATE_FORMAT));
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T restoreFactory(ApiCallback<T> t) {
        // A factory reset is sent as a settings write of default_setting with the value on.
        String msg = buildRequest(CusCommand.CMD_SET_SETTING, CusKeywords.DEFAULT_SETTING, "on");
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> t) {
        // Commands without a setting key send only token and msg_id.
        String msg = buildRequestWithoutParam(CusCommand.CMD_START_RECORD, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_STOP_RECORD, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_TAKE_PICTURE, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    /*
     * Get recording state
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> t) {
        // Same shape as a settings read: msg_id 1 with type app_status and no param field.
        String msg = buildRequestWithoutParam(CusCommand.CMD_GET_SETTING, CusKeywords.APP_STATUS);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T format(ApiCallback<T> t) {
        // Sends the literal C: as param under msg_id 4, with no type key.
        String msg = buildRequest(CusCommand.CMD_FORMAT, null, "C:");
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T queryMenuItem(String item, ApiCallback<T> t) {
        // The menu item name goes in param, not type, for msg_id 9.
        String msg = buildRequest(CusCommand.CMD_GET_SETTING_ITEMS, null, item);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T getFileList(int type, String dir, ApiCallback<T> t) {
        // The param is the directory followed by the -D -S options, so /DCIM/NOR/ becomes
        // "/DCIM/NOR/ -D -S".
        String msg = buildRequest(CusCommand.CMD_LS_FILE, null, dir + " -D -S");
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T deleteFile(String fileFullPath, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_DEL_FILE, null, fileFullPath);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setWifiName(String name, ApiCallback<T> t) {
        // SSID and password each travel as a KEY=value param under the same msg_id, so changing
        // both needs two requests.
        String msg = buildRequest(CusCommand.CMD_SET_WIFI, null, "AP_SSID=" + name);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T setWifiPassword(String psw, ApiCallback<T> t) {
        String msg = buildRequest(CusCommand.CMD_SET_WIFI, null, "AP_PASSWD=" + psw);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T reconnectWifi(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_WIFI_RESTART, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T startSession(ApiCallback<T> t) {
        // Session start and stop, like the viewfinder commands below, send only token and msg_id.
        String msg = buildRequestWithoutParam(CusCommand.CMD_START_SESSION, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T stopSession(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_STOP_SESSION, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T resetVF(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_RESET_VF, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T stopVF(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_STOP_VF, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T sdcard(ApiCallback<T> t) {
        // Here the word all is sent as type with no param, unlike the other queries, which put
        // their argument in param.
        String msg = buildRequest(CusCommand.CMD_SDCARD_SIZE, "all", null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends DeviceResponse> T getDeviceInfo(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_GET_DEVICEINFO, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    public static <T extends BaseResponse> T getAllSettings(ApiCallback<T> t) {
        String msg = buildRequestWithoutParam(CusCommand.CMD_GET_ALLSETTING, null);
        return JsonSocketEngine.getInstance().action(msg, t);
    }

    /**
     * Adds token first, then param, type and msg_id only when each is non-null. A JSONException is
     * printed and turns into a null request string. cmd is an Object, so a boxed int command code
     * is stored as a JSON number.
     */
    private static String buildRequest(Object cmd, String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CusKeywords.TOKEN, DeviceKit.token);
            if (value != null) {
                jsonObject.put(CusKeywords.PARAM, value);
            }
            if (key != null) {
                jsonObject.put(CusKeywords.TYPE, key);
            }
            if (cmd != null) {
                jsonObject.put(CusKeywords.MSG_ID, cmd);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like buildRequest but never adds a param field, so buildRequestWithoutParam(c, k) yields the
     * same fields as buildRequest(c, k, null).
     */
    private static String buildRequestWithoutParam(Object cmd, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CusKeywords.TOKEN, DeviceKit.token);
            if (key != null) {
                jsonObject.put(CusKeywords.TYPE, key);
            }
            if (cmd != null) {
                jsonObject.put(CusKeywords.MSG_ID, cmd);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compared case-sensitively with DeviceKit.brand to choose between the micphone and microphone
     * keys.
     */
    public static final String BRAND_LETV = "LeTV";
}
