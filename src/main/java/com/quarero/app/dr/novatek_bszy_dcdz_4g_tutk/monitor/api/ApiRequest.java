/*
 * Holds the request shapes sent to the remote server, one static class per call. Most of them
 * extend BaseRequest, which carries the user token and the device the call acts on. A class with
 * toMap copies its fields into a fresh HashMap of strings, using key names equal to the field
 * names; a class without toMap carries only fields. Every value is a String, including flags and
 * page numbers.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ApiRequest {
    /**
     * 父类
     */
    public static class BaseRequest {
        /**
         * Every subclass's toMap reads these fields. A field left unset goes into the map as a
         * null value, since HashMap accepts null values.
         */
        public String userToken;
        public String deviceType;
        public String deviceSeriesNo;
    }

    public static class getPackageDetail extends BaseRequest {
        /**
         * Each call builds a new map, so changing the map does not touch the request object. With
         * userToken "t", deviceType "d" and deviceSeriesNo "s", the map is {userToken=t,
         * deviceType=d, deviceSeriesNo=s}.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class GetFreePackage extends BaseRequest {
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class CheckPayment extends BaseRequest {
        /**
         * All four switches default to the string "true" and are sent as text. The matching reply
         * fields in ApiResponse.CheckPayment.Params are booleans, and some of their names differ.
         */
        public String isExistFreePackage = "true";
        public String isGetFreePackage = "true";
        public String isGetPayPackage = "true";
        public String isVailPackage = "true";

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("isExistFreePackage", isExistFreePackage);
            map.put("isGetFreePackage", isGetFreePackage);
            map.put("isGetPayPackage", isGetPayPackage);
            map.put("isVailPackage", isVailPackage);
            return map;
        }
    }

    /**
     * Like the other request classes with no fields of their own, this one reuses the three
     * BaseRequest fields and has no toMap.
     */
    public static class WakeupDevice extends BaseRequest {
    }

    public static class CheckFlowStatus extends BaseRequest {
    }

    public static class CheckOnlineStatus extends BaseRequest {
        /**
         * Only the token and the serial number go into this map; deviceType is left out even
         * though the field exists.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class SyncMenu extends BaseRequest {
    }

    public static class SetMobileMenu extends BaseRequest {
        public String menus;
    }

    public static class RefreshMenu extends BaseRequest {
    }

    public static class CloseTask extends BaseRequest {
    }

    public static class GetTaskStatus extends BaseRequest {
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    /**
     * 获取最近一次任务结果
     */
    public static class GetLastTask extends BaseRequest {
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    /**
     * 远程拍照、录像或者读取设备异常信息
     * 任务成功后，调用getLastTask查看远程拍照、录像或者设备异常信息文件
     */
    public static class RemoteInvocation extends BaseRequest {
        /**
         * The text of this field selects which remote action the server runs. The class defines no
         * toMap, so it is carried by its fields alone.
         */
        public String operation;
    }

    public static class RemoteLocation extends BaseRequest {
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    /**
     * 移除远程历史记录[远程实时]
     */
    public static class RemoveRemoteHistory extends BaseRequest {
        /**
         * The id of the record to remove is held as a string, while the list items in ApiResponse
         * hold id as a long.
         */
        public String id;
    }

    /**
     * 移除异常记录[设备异常]
     */
    public static class RemoveExceptionRecord extends BaseRequest {
        public String id;
    }

    /**
     * 获取异常信息记录列表[设备异常]
     * 返回：List<Alarm>
     */
    public static class GetExceptionsRecordList extends BaseRequest {
        /**
         * Pages by cursor: pageSize defaults to "10" and cursorId to "0". GetRemoteHistoryList, by
         * contrast, pages by page number.
         */
        public String pageSize = "10";
        public String cursorId = "0";

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("pageSize", pageSize);
            map.put("cursorId", cursorId);
            return map;
        }
    }

    /**
     * 查询远程实时历史记录列表[远程实时]
     * 返回：List<Monitor>
     */
    public static class GetRemoteHistoryList extends BaseRequest {
        /**
         * Pages by number: currPage starts at "1" and pageSize at "10". Both are strings, so a
         * caller moving to page 2 sets currPage to "2".
         */
        public String pageSize = "10";
        public String currPage = "1";

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("pageSize", pageSize);
            map.put("currPage", currPage);
            return map;
        }
    }

    public static class RenameDevice extends BaseRequest {
        public String deviceName;
    }

    public static class ExChangeDevice extends BaseRequest {
        public String icChipCode;
        public String manufacturerCode;
        public String solutionProviderCode;
    }

    public static class GetBindList extends BaseRequest {
        public String icChip;
        public String manufacturer;
        public String solutionProvider;

        /**
         * deviceSeriesNo is not put into this map. The chip fields here are named icChip,
         * manufacturer and solutionProvider, while ExChangeDevice uses the same names ending in
         * Code.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("icChip", icChip);
            map.put("manufacturer", manufacturer);
            map.put("solutionProvider", solutionProvider);
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            return map;
        }
    }

    /**
     * Has the same chip triple as GetBindList plus an operation string, and has no toMap.
     */
    public static class MobileDeviceBind extends BaseRequest {
        public String icChip;
        public String manufacturer;
        public String solutionProvider;
        public String operation;
    }

    public static class ActiveSimRequest extends BaseRequest {
        public String icChip;
        public String manufacturer;
        public String mobileNo;
        public String solutionProvider;
        public String verificationCode;

        /**
         * Puts all five of its own fields and the three base fields into the map, eight keys in
         * all.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("userToken", userToken);
            map.put("icChip", icChip);
            map.put("manufacturer", manufacturer);
            map.put("mobileNo", mobileNo);
            map.put("solutionProvider", solutionProvider);
            map.put("verificationCode", verificationCode);
            return map;
        }
    }


    /**
     * This class and GetSmsVerifyCodeRequest do not extend BaseRequest, so they carry no user
     * token or device fields.
     */
    public static class CheckVerifyCodeRequest {
        public String mobileNo;
        public String smsCodeType;
        public String verificationCode;
    }

    public static class GetSmsVerifyCodeRequest {
        public String mobileNo;
        public String sign;
        public String smsCodeType;
        public String appKey;
        public String timestamp;
    }

    /**
     * user、token的映射
     */
    public static class Request {
        public String userName;
        public String token;
    }
}
