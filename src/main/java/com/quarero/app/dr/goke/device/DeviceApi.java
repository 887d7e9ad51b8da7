/*
 * Builds GET query strings for the device's /cgi-bin/Control.cgi endpoint and hands each one to
 * the shared DeviceHttpEngine instance together with the caller's ApiCallback. Every public method
 * follows the same path: it composes the type, an optional action, an optional key=value and
 * optional extra pairs through buildControlRequest, then returns whatever DeviceHttpEngine.action
 * returns. That is a parsed response when the callback is synchronous and an unparsed placeholder
 * otherwise. No state is kept between calls, so the methods can be called in any order.
 */
package com.quarero.app.dr.goke.device;

import com.quarero.app.dr.goke.device.bean.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 所有对行车记录仪的请求都基于Get接口
 * 本类是封装的一些简单的常用的接口
 */
public class DeviceApi {

    /**
     * Assembles path and query: the type always, the action when non-null, then targetParam as a
     * key that gets '=param' only when param is non-null, then the extras read as key/value pairs.
     * Example: ("param", "setaudio", "recmute", "0", "mute", "1") gives
     * /cgi-bin/Control.cgi?type=param&action=setaudio&recmute=0&mute=1.
     */
    private static String buildControlRequest(String type, String action, String targetParam, String param, String... extras) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/cgi-bin/Control.cgi?");
        stringBuilder.append("type=" + type);
        if (action != null) {
            stringBuilder.append("&action=" + action);
        }
        // A null targetParam adds nothing, but an empty one still adds an '&' with nothing after
        // it, as the snapshot and heartbeat requests do.
        if (targetParam != null) {
            stringBuilder.append("&" + targetParam);
            if (param != null) {
                stringBuilder.append("=" + param);
            }
        }
        // Extras are consumed two at a time; with an odd count the last key gets an empty value,
        // so ("a", "b", "c") appends &a=b&c=.
        if (extras != null && extras.length > 0) {
            for (int i = 0; i < extras.length; i++) {
                String k = extras[i];
                String v = "";
                if (i + 1 < extras.length) {
                    v = extras[i + 1];
                }
                stringBuilder.append("&" + k + "=" + v);
                // This second increment skips the value just used, so the loop advances by whole
                // pairs.
                i++;
            }
        }
        return stringBuilder.toString();
    }

    //------------------------------------媒体控制----------------------------------------

    /**
     * 拍照
     */
    public static <T extends DeviceResponse> T takePicture(ApiCallback<T> callback) {
        // The empty targetParam makes the request /cgi-bin/Control.cgi?type=snapshot followed by a
        // bare '&'.
        final String request = buildControlRequest("snapshot", null, "", null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }


    /**
     * 开始录像
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        // Recording is switched through the system type:
        // ...?type=system&action=setrecstatus&recstat=1 here, and recstat=0 in stopRecord.
        final String request = buildSystemParamRequest("setrecstatus", "recstat", "1");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 停止录像
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        final String request = buildSystemParamRequest("setrecstatus", "recstat", "0");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    //-----------------------------------System-----------------------------
    private static String buildSystemRequest(String action) {
        return buildControlRequest("system", action, null, null);
    }

    private static String buildSystemParamRequest(String action, String targetParam, String param) {
        return buildControlRequest("system", action, targetParam, param);
    }

    /**
     * 设置时间
     */
    public static <T extends DeviceResponse> T setTime(ApiCallback<T> callback) {
        // The local clock, formatted as yyyy-MM-dd_HH:mm:ss, is passed as targetParam with a null
        // param. It is therefore appended as a bare key after &action=setdatetime, with no '='.
        // The time is read when the request string is built.
        final String request = buildSystemParamRequest("setdatetime",
                new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()), null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取固件版本
     */
    public static <T extends DeviceResponse> T getFWVersion(ApiCallback<T> callback) {
        final String request = buildSystemRequest("getversion");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }


    /**
     * 恢复出厂设置
     */
    public static <T extends DeviceResponse> T factoryReset(ApiCallback<T> callback) {
        final String request = buildSystemRequest("restore");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }


    //-----------------------------------MainFlow-----------------------------------

    /**
     * 心跳
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        // Like takePicture, this sends type=hbt followed by a trailing '&'. Each call sends one
        // request; any repetition is up to the caller.
        final String request = buildControlRequest("hbt", null, "", null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }
    //-----------------------------------File-----------------------------------

    /**
     * 文件扫描
     */
    public static <T extends DeviceResponse> T getFileList(int type, String param, ApiCallback<T> callback) {
        final String typeParam;
        final String action;
        // The type selects the listing: 3 gives image/searchimg, 1 gives file/searchevent, and
        // every other value, including 0 and negatives, gives file/searchfile. The param becomes
        // the index value, so type 1 with "0" gives ...?type=file&action=searchevent&index=0,
        // while a null param leaves a bare &index.
        switch (type) {
            case 3: { // 图片
                typeParam = "image";
                action = "searchimg";
                break;
            }
            case 1: { // 事件视频
                typeParam = "file";
                action = "searchevent";
                break;
            }
            default: {
                typeParam = "file";
                action = "searchfile";
            }
        }
        final String request = buildControlRequest(typeParam, action, "index", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 文件删除
     */
    public static <T extends DeviceResponse> T deleteFile(int type, String param, ApiCallback<T> callback) {
        final String typeParam;
        final String action;
        // Only 3 is special here: type 1 event files are deleted through the same file/deletefile
        // request as ordinary videos. The param is sent as name=param.
        switch (type) {
            case 3: { // 图片
                typeParam = "image";
                action = "deleteimg";
                break;
            }
            default: {
                typeParam = "file";
                action = "deletefile";
            }
        }
        final String request = buildControlRequest(typeParam, action, "name", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 文件锁定
     */
    public static <T extends DeviceResponse> T lockFile(String param, ApiCallback<T> callback) {
        // Locking and unlocking use only the file type and pass the name through as name=param.
        final String request = buildControlRequest("file", "lockfile", "name", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 文件解锁
     */
    public static <T extends DeviceResponse> T unlockFile(String param, ApiCallback<T> callback) {
        final String request = buildControlRequest("file", "unlockfile", "name", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 格式化TFcard
     */
    public static <T extends DeviceResponse> T formatSDCard(ApiCallback<T> callback) {
        // Formatting the card is a system action with no parameters.
        final String request = buildSystemRequest("formattf");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    //-------------------------------------Config---------------------------------

    /**
     * 获取视频分辨率
     */
    public static <T extends DeviceResponse> T getVideoResolution(ApiCallback<T> callback) {
        // Reads the record parameter group; getLoopingVideo sends this identical request.
        final String request = buildControlRequest("param", "getrecord", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置视频分辨率
     */
    public static <T extends DeviceResponse> T setVideoResolution(String param, ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "setrecord", "resolution", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取视频倒置
     */
    public static <T extends DeviceResponse> T getUpsidedown(ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "getimage", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置视频倒置
     */
    public static <T extends DeviceResponse> T setUpsidedown(String vimode, String vmode, ApiCallback<T> callback) {
        // Both the key and the value come from the caller: vimode is the parameter name and vmode
        // is its value. A null vimode drops both.
        final String request = buildControlRequest("param", "setimage", vimode, vmode);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取提示音关闭状态
     */
    public static <T extends DeviceResponse> T getSoundIndicator(ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "getaudio", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置提示音关闭状态
     */
    public static <T extends DeviceResponse> T setSoundIndicator(String param, ApiCallback<T> callback) {
        // The extra pair adds mute=1 after recmute=param, whatever param is.
        final String request = buildControlRequest("param", "setaudio", "recmute", param, "mute", "1");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取循环录像状态
     */
    public static <T extends DeviceResponse> T getLoopingVideo(ApiCallback<T> callback) {
        // Same request as getVideoResolution; only the setters differ, writing rectime instead of
        // resolution.
        final String request = buildControlRequest("param", "getrecord", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置循环录像状态
     */
    public static <T extends DeviceResponse> T setLoopingVideo(String param, ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "setrecord", "rectime", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取录像模式
     */
    public static <T extends DeviceResponse> T getRecordMode(ApiCallback<T> callback) {
        final String request = buildSystemRequest("getrecmode");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置录像模式
     */
    public static <T extends DeviceResponse> T setRecordMode(String param, ApiCallback<T> callback) {
        // Unlike most settings, which use type=param, record mode is a system action:
        // ...?type=system&action=setrecmode&recmode=param.
        final String request = buildSystemParamRequest("setrecmode", "recmode", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取GSensor状态
     */
    public static <T extends DeviceResponse> T getGSensor(ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "getgsensor", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置GSensor状态
     */
    public static <T extends DeviceResponse> T setGSensor(String param, ApiCallback<T> callback) {
        // The G-sensor setting follows the param pattern under the key gsensordpi.
        final String request = buildControlRequest("param", "setgsensor", "gsensordpi", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取停车监控
     */
    public static <T extends DeviceResponse> T getParking(ApiCallback<T> callback) {
        final String request = buildControlRequest("param", "getparking", null, null);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 设置停车监控状态
     */
    public static <T extends DeviceResponse> T setParking(String param, ApiCallback<T> callback) {
        // The parking setting follows the same pattern under the key parkingdpi.
        final String request = buildControlRequest("param", "setparking", "parkingdpi", param);
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取录制状态
     */
    public static <T extends DeviceResponse> T getRecordStatus(ApiCallback<T> callback) {
        // Reads back the state that startRecord and stopRecord set, through the getrecstatus
        // action.
        final String request = buildSystemRequest("getrecstatus");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }

    /**
     * 获取摄像头的个数
     */
    public static <T extends DeviceResponse> T getCameraCount(ApiCallback<T> callback) {
        // Sends the same getversion request as getFWVersion.
        final String request = buildSystemRequest("getversion");
        return DeviceHttpEngine.getInstance().action(request, callback);
    }
}
