/*
 * Builds relative request paths for the device's CGI commands. A command constant is first
 * completed, either by filling its %s placeholder or by adding query parameters with getParamN. It
 * is then turned into a full path by get, which prefixes the shared cgi-bin/hisnet/ directory. The
 * camera and file type constants are integer codes for the front and rear cameras and for the
 * recording categories.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class DeviceRequest {
    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_REAR = 1;
    public static final int FILE_TYPE_GENERAL = 0;//正常录像
    public static final int FILE_TYPE_EVENT = 1;//事件录像
    public static final int FILE_TYPE_PARK = 2;//停车录像
    public static final int FILE_TYPE_PICTURE = 3;//照片

    /**
     * The %s must be filled before the path is built. This query already starts with ?&, so
     * passing it through getParamN would add a second ?.
     */
    public static final String CMD_WORKMODE = "workmodecmd.cgi?&-cmd=%s";
    public static final String CMD_CLIENT = "client.cgi";
    public static final String CMD_HEARTBEAT = "checkconnect.cgi";
    public static final String CMD_GET_WORKSTATE = "getworkstate.cgi";
    public static final String CMD_DELETE_FILE = "deletefile.cgi";
    public static final String CMD_GET_WIFI = "getwifi.cgi";
    public static final String CMD_SET_WIFI = "setwifi.cgi";
    public static final String CMD_GET_COMM_PARAM = "getcommparam.cgi";
    public static final String CMD_SET_COMM_PARAM = "setcommparam.cgi";
    public static final String CMD_GET_COMM_PARAM_CAPABILITY = "getcommparamcapability.cgi";
    public static final String CMD_DIR_FILE_COUNT = "getdirfilecount.cgi";
    public static final String CMD_DIR_FILE_LIST = "getdirfilelist.cgi";
    public static final String CMD_DIR_CAPABILITY = "getdircapability.cgi";
    public static final String CMD_SET_SYSTIME = "setsystime.cgi";
    public static final String CMD_GET_PRE_CAM_ID = "getpreviewcamid.cgi";
    public static final String CMD_GET_CAM_PARAM = "getcamparam.cgi";
    public static final String CMD_SET_CAM_PARAM = "setcamparam.cgi";
    public static final String CMD_GET_CAM_PARAM_CAPABILITY = "getcamparamcapability.cgi";
    public static final String CMD_GET_SDSTATUS = "getsdstatus.cgi";
    public static final String CMD_FORMAT_SD = "sdcommand.cgi";
    public static final String CMD_DEVICE_ATTR = "getdeviceattr.cgi";
    public static final String CMD_GET_CAM_NUM = "getcamnum.cgi";
    public static final String CMD_GET_CAM_CHNL = "getcamchnl.cgi";
    public static final String CMD_FILE_INFO = "getfileinfo.cgi";
    public static final String CMD_FACTORY_RESET = "reset.cgi";
    public static final String CMD_GET_WORKMODE = "getworkmode.cgi";
    public static final String CMD_SET_WORKMODE = "setworkmode.cgi?&-workmode=%s";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    /**
     * Shorthand for get(command, null, null), which only adds the directory prefix. For example,
     * "getsdstatus.cgi" becomes "cgi-bin/hisnet/getsdstatus.cgi".
     */
    public static String get(String command) {
        return get(command, null, null);
    }

    /**
     * params is appended verbatim after the command, so it must already carry its own ? and &
     * separators. A null params adds nothing.
     */
    public static String get(String command, String params, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append("cgi-bin/hisnet/").append(command);
        if (params != null) {
            builder.append(params);
        }
        return builder.toString();
    }

    /**
     * Adds each entry as &-name=value after a single ?. For example, "setwifi.cgi" with
     * {wifissid=cam} gives "setwifi.cgi?&-wifissid=cam". Entries follow HashMap iteration order,
     * so their order is not fixed. A null or empty map returns the command unchanged.
     */
    public static String getParamN(String command, HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder(command);
        if (params != null && params.size() > 0) {
            builder.append("?");
            for (String name : params.keySet()) {
                String value = params.get(name);
                builder.append("&").append("-").append(name).append("=").append(value);
            }
        }
        return builder.toString();
    }
}
