package com.quarero.app.dr.novatek_bszy_ppg.device;

import com.quarero.app.dr.novatek_bszy_ppg.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.novatek.device.ApiCallback;
import com.quarero.lib.dr.res.devices.novatek.device.DeviceHttpEngine;
import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Thin static wrappers that build a query with DeviceRequest and hand it to the shared
 * DeviceHttpEngine. The return value and the callback type come from the engine's action call.
 */
public class DeviceApi
{
    /**
     * Stop recording
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback)
    {
        // Sends par=0 to stop; startRecord sends par=1 on the same command. The query here is
        // "/?custom=1&cmd=2001&par=0".
        String cmd = DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "0");
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    
    
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback)
    {
        String cmd = DeviceRequest.getParam(DeviceRequest.CMD_RECORD, "1");
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
     public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback)
    {
        // Uses the int overload of action, so no par or str value is added here.
        int cmd = DeviceRequest.CMD_CAPTURE;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
     
      public static <T extends DeviceResponse> T getUrgencyState(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_GET_URGENCY_STATE;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    /**
     * Take photos with RAW encode.
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T takePhotoWithRAWEncode(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_RAW_ENCODE;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_RECORD_STATUS;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    /**
     * Get device configuration<br>
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T getAllSettings(ApiCallback<T> callback)
    {
        int command = DeviceRequest.CMD_ALL_SETTINGS;
        return DeviceHttpEngine.getInstance().action(command, callback);
    }
    
    /**
     * Get file list<br>
     *
     * @param fileType not used in the request
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T getFileList(int fileType, ApiCallback<T> callback)
    {
        // fileType is ignored; every type sends the same file list request.
        int command = DeviceRequest.CMD_FILE_LIST;
        return DeviceHttpEngine.getInstance().action(command, callback);
    }
    
    /**
     * Get device sdcard space<br>
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T getSDSpace(ApiCallback<T> callback)
    {
        int command = DeviceRequest.CMD_GET_FREE_SPACE;
        return DeviceHttpEngine.getInstance().action(command, callback);
    }
    
    /**
     * Get device firmware version information<br>
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback)
    {
        int command = DeviceRequest.CMD_VERSION;
        return DeviceHttpEngine.getInstance().action(command, callback);
    }
    
    /**
     * Delete file<br>
     *
     * @param filePath file path; a path starting with "http:" is requested directly.
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T deleteFile(String filePath, ApiCallback<T> callback)
    {
        // Paths starting with "http:" skip the command query and go to httpAction unchanged. The
        // check is case-sensitive, so "HTTP:" or "https:" paths are sent as a delete command
        // instead. A null filePath throws NullPointerException.
        if (filePath.startsWith("http:")) {
            return DeviceHttpEngine.getInstance().httpAction(filePath, callback);
        }
        // The query is "/?custom=1&cmd=4003&str=" followed by filePath, with the path appended
        // without encoding.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_DELETE_ONE, filePath), callback);
    }
    
    
    
    
    /**
     * query Device Support CMD<br>
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T queryCMD(ApiCallback<T> callback)
    {
        // str=all asks for every supported command. CmdQueryResponse then looks for 8006 and 8007
        // in the reply.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY, "all"), callback);
    }
    
    /**
     * Query movie size
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T queryMovieSize(ApiCallback<T> callback)
    {
        // Sent as a bare command id, with no str value.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MOVIE_SIZE, callback);
    }
    
    /**
     * Query menu item list<br>
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T queryMenuItem(ApiCallback<T> callback)
    {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_WIFIAPP_CMD_QUERY_MENUITEM, "all"), callback);
    }
    
    /**
     * query Voice Command List
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T querySpeech(ApiCallback<T> callback)
    {
        return DeviceHttpEngine.getInstance().action(DeviceRequest.CMD_QUERY_SPEECH, callback);
    }
    
    /**
     * Send a command with a str value<br>
     *
     * @param text     text
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T setByStr(int commandID, String text, ApiCallback<T> callback)
    {
        // The text is appended to the query without encoding. Callers must pass a value that is
        // already valid in a query string.
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(commandID, text), callback);
    }
    
    /**
     * Send a command with a par value
     *
     * @param params params
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T setByParam(int commandID, String params, ApiCallback<T> callback)
    {
        // Example: setByParam(3001, "1", cb) sends "/?custom=1&cmd=3001&par=1".
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getParam(commandID, params), callback);
    }
    
    /**
     * Send a command without values
     *
     * @param callback {@link ApiCallback}
     * @return {@link DeviceResponse}
     */
    public static <T extends DeviceResponse> T setByCmd(int commandID, ApiCallback<T> callback)
    {
        return DeviceHttpEngine.getInstance().action(commandID, callback);
    }
    
    public static <T extends DeviceResponse> T setDeviceDate(ApiCallback<T> callback)
    {
        // Uses the phone's current date in its default time zone. Locale.ENGLISH keeps ASCII
        // digits whatever the device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_DATE, today), callback);
    }
    
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback)
    {
        // 24-hour time in the phone's default time zone. It is sent as a separate command from the
        // date.
        String now = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().action(DeviceRequest.getStr(DeviceRequest.CMD_SET_TIME, now), callback);
    }
    
    public static <T extends DeviceResponse> T switchCamera(String camera, ApiCallback<T> callback)
    {
        // The camera value is sent as par exactly as given.
        String cmd = DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_CAMERA, camera);
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_GET_SD_STATUS;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T getSsidAndPwd(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_GET_WIFI_INFO;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T switchDeviceMode(int mode, ApiCallback<T> callback)
    {
        // The mode goes out as a decimal par; mode 2 gives "/?custom=1&cmd=3001&par=2".
        String param = String.valueOf(mode);
        String cmd = DeviceRequest.getParam(DeviceRequest.CMD_SWITCH_MODE, param);
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_HEART_BEAT;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T setWiFiSSID(String WiFiName, ApiCallback<T> callback)
    {
        // The SSID goes out as str without encoding, the same as the password in setWifiPW.
        String cmd = DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFI_NAME, WiFiName);
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T setWifiPW(String pswText, ApiCallback<T> callback)
    {
        String cmd = DeviceRequest.getStr(DeviceRequest.CMD_SET_WIFIPW, pswText);
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    public static <T extends DeviceResponse> T getCameraCount(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_GET_CAMERA_COUNT;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
   
    
    public static <T extends DeviceResponse> T startUrgencyRecording(ApiCallback<T> callback)
    {
        int cmd = DeviceRequest.CMD_URGENCY_RECORD;
        return DeviceHttpEngine.getInstance().action(cmd, callback);
    }
    
    
    
}
