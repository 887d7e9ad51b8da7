/*
 * Static front end that names each device CGI endpoint and its query parameters, then hands them
 * to the DeviceHttpEngine singleton through actionX. Every method returns whatever actionX
 * returns. With a sync callback that is the parsed response. With an async callback it is a
 * response object that is not filled, and the result arrives later through the callback. Parameter
 * maps come from ParamBuilder or from the caller, a few endpoints pass null, and several pass a
 * bare endpoint name straight to actionX without getParamN. Client-identity parameters are read
 * from the phone's current Wi-Fi IP at call time.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

import com.quarero.carnet.util.WiFiUtils;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DeviceApi {

    /**
     * 设置通用参数
     */
    public static <T extends DeviceResponse> T setCommParam(ApiCallback<T> callback, HashMap<String, String> params) {
        // The caller's map goes to getParamN unchanged; nothing here adds, removes or checks keys.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setcommparam.cgi", params), callback);
    }

    /**
     * 获取通用参数
     */
    public static <T extends DeviceResponse> T getCommParam(ApiCallback<T> callback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcommparam.cgi", params), callback);
    }

    /**
     * 获取通用参数配置范围
     */
    public static <T extends DeviceResponse> T getCommParamCapability(ApiCallback<T> callback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcommparamcapability.cgi", params), callback);
    }

    /**
     * 设置摄像头参数
     */
    public static <T extends DeviceResponse> T setCamParam(ApiCallback<T> callback, HashMap<String, String> params) {
        // Camera parameter calls mirror the common-parameter ones: the caller's map is passed
        // untouched, only the endpoint differs.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setcamparam.cgi", params), callback);
    }

    /**
     * 获取摄像头参数
     */
    public static <T extends DeviceResponse> T getCamParam(ApiCallback<T> callback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamparam.cgi", params), callback);
    }

    /**
     * 获取摄像头参数可配置范围
     */
    public static <T extends DeviceResponse> T getCamParamCapability(ApiCallback<T> callback, HashMap<String, String> params) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamparamcapability.cgi", params), callback);
    }

    /**
     * 心跳协议
     */
    public static <T extends DeviceResponse> T sendHeartbeat(ApiCallback<T> callback) {
        // The Wi-Fi IP is read on every beat, so a changed phone address is sent on the next
        // heartbeat.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("checkconnect.cgi", ParamBuilder.build("ip", WiFiUtils.getInstance().getWifiIP())), callback);
    }

    /**
     * APP客户端注册
     */
    public static <T extends DeviceResponse> T registerClient(ApiCallback<T> callback) {
        // Register and unregister use the same client.cgi and differ only in the operation value.
        // Both identify the phone by its current Wi-Fi IP, so an unregister after the address
        // changed sends a different IP than the register did.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("client.cgi", new ParamBuilder()
                .add("operation", "register")
                .add("ip", WiFiUtils.getInstance().getWifiIP())
                .build()), callback);
    }

    /**
     * APP客户端注销
     */
    public static <T extends DeviceResponse> T unregisterClient(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("client.cgi", new ParamBuilder()
                .add("operation", "unregister")
                .add("ip", WiFiUtils.getInstance().getWifiIP())
                .build()), callback);
    }

    /**
     * 获取目录下有效文件个数
     */
    public static <T extends DeviceResponse> T getDirFileCount(String dir, ApiCallback<T> callback) {
        // dir is sent exactly as given; the count itself comes back in the parsed response.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdirfilecount.cgi", ParamBuilder.build("dir", dir)), callback);
    }

    /**
     * 获取目录下文件列表
     */
    public static <T extends DeviceResponse> T getDirFileList(String dir, int start, int end, ApiCallback<T> callback) {
        // start and end are sent as decimal strings with no range or order check here, e.g. start
        // 0 and end 9 send "0" and "9".
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdirfilelist.cgi", new ParamBuilder()
                .add("dir", dir)
                .add("start", String.valueOf(start))
                .add("end", String.valueOf(end))
                .build()), callback);
    }

    /**
     * 获取目录信息
     */
    public static <T extends DeviceResponse> T getDirCapability(ApiCallback<T> callback) {
        // A null map is used for endpoints that take no parameters; what getParamN builds from
        // null is decided in DeviceRequest.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getdircapability.cgi", null), callback);
    }

    /**
     * 获取SD卡状态
     */
    public static <T extends DeviceResponse> T getSDStatus(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getsdstatus.cgi", null), callback);
    }

    /**
     * 获取WiFi信息
     */
    public static <T extends DeviceResponse> T getWiFiInfo(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getwifi.cgi", null), callback);
    }

    /**
     * 设置WiFiSSID
     */
    public static <T extends DeviceResponse> T setWiFiSSID(HashMap<String, String> param, ApiCallback<T> callback) {
        // Unlike setWiFiPWD, the caller supplies the whole map, so any setwifi.cgi keys can be
        // sent, not only the SSID.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setwifi.cgi", param), callback);
    }

    /**
     * 设置WiFi密码
     */
    public static <T extends DeviceResponse> T setWiFiPWD(String pwd, ApiCallback<T> callback) {
        // Only the wifikey entry is sent to the same setwifi.cgi endpoint.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setwifi.cgi", ParamBuilder.build("wifikey", pwd)), callback);
    }

    /**
     * 删除目录或文件
     */
    public static <T extends DeviceResponse> T deleteFile(String name, ApiCallback<T> callback) {
        // The endpoint takes a file or a directory name; nothing here tells the two apart.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("deletefile.cgi", ParamBuilder.build("name", name)), callback);
    }

    /**
     * 获取文件属性
     */
    public static <T extends DeviceResponse> T getFileInfo(String name, ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getfileinfo.cgi", ParamBuilder.build("name", name)), callback);
    }

    /**
     * 获取当前设备连接的Camera个数
     */
    public static <T extends DeviceResponse> T getCamNum(ApiCallback<T> callback) {
        // Parameterless endpoints like this one pass the bare name straight to actionX, skipping
        // getParamN.
        return DeviceHttpEngine.getInstance().actionX("getcamnum.cgi", callback);
    }

    /**
     * 获取当前Camera预览状态
     */
    public static <T extends DeviceResponse> T getPreviewCamId(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX("getpreviewcamid.cgi", callback);
    }

    /**
     * 获取多输出通道情况
     */
    public static <T extends DeviceResponse> T getCamChnl(String camId, ApiCallback<T> callback) {
        // camId is taken as a string here, while MediaFoldersKit.parseCamId yields ints, so
        // callers convert before calling.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("getcamchnl.cgi", ParamBuilder.build("camid", camId)), callback);
    }

    /**
     * 执行拍照命令
     */
    public static <T extends DeviceResponse> T takePhoto(ApiCallback<T> callback) {
        // Photo, start-record and stop-record all use workmodecmd.cgi and differ only in the cmd
        // value (trigger, start, stop). The endpoint string itself holds a %s placeholder, as in
        // setWorkMode.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi?&-cmd=%s", ParamBuilder.build("cmd", "trigger")), callback);
    }

    /**
     * 获取工作模式
     */
    public static <T extends DeviceResponse> T getWorkMode(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX("getworkmode.cgi", callback);
    }

    /**
     * 设置工作模式
     */
    public static <T extends DeviceResponse> T setWorkMode(String workMode, ApiCallback<T> callback) {
        // workMode is sent unchanged; no check of allowed modes is made here.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setworkmode.cgi?&-workmode=%s", ParamBuilder.build("workmode", workMode)), callback);
    }

    /**
     * 格式化SD卡
     */
    public static <T extends DeviceResponse> T formatSD(ApiCallback<T> callback) {
        // The request carries only the format key.
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("sdcommand.cgi", ParamBuilder.build("format", "")), callback);
    }

    /**
     * 重启设备
     */
    public static <T extends DeviceResponse> T reset(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX("reset.cgi", callback);
    }

    /**
     * 获取设备属性
     */
    public static <T extends DeviceResponse> T getDeviceAttr(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX("getdeviceattr.cgi", callback);
    }

    /**
     * 开始录像
     */
    public static <T extends DeviceResponse> T startRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi?&-cmd=%s", ParamBuilder.build("cmd", "start")), callback);
    }

    /**
     * 停止录像
     */
    public static <T extends DeviceResponse> T stopRecord(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("workmodecmd.cgi?&-cmd=%s", ParamBuilder.build("cmd", "stop")), callback);
    }

    /**
     * 获取工作状态
     */
    public static <T extends DeviceResponse> T getWorkState(ApiCallback<T> callback) {
        return DeviceHttpEngine.getInstance().actionX("getworkstate.cgi", callback);
    }

    /**
     * 设置时间
     */
    public static <T extends DeviceResponse> T setDeviceTime(ApiCallback<T> callback) {
        // Formats the phone's current local time as fourteen digits: four-digit year, then month,
        // day, 24-hour hour, minute and second, so 14:05:09 ends in "140509". Locale.ENGLISH keeps
        // Western digits whatever the phone's language.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        return DeviceHttpEngine.getInstance().actionX(DeviceRequest.getParamN("setsystime.cgi", ParamBuilder.build("time", time)), callback);
    }
}
