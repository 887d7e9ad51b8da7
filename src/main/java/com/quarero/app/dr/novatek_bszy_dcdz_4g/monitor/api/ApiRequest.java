/*
 * Holds the parameter objects sent with API calls, one nested class per request. Most extend
 * BaseRequest for the device serial, device type and user token. Some add a toMap that copies
 * selected fields into a new HashMap. Its keys are spelled like the field names, so renaming a
 * field does not change the key that is sent.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    public static class Request {
        public String userName;
        public String token;
    }

    // 获取短信验证码请求参数
    public static class GetSmsVerifyCodeRequest {
        public String appKey;
        public String sign;
        public String timestamp;
        public String mobileNo;
        public String smsCodeType;

    }

    // 短信验证信息请求
    public static class CheckVerifyCodeRequest {

        public String mobileNo;
        // 短信类型
        public String smsCodeType;
        public String verificationCode;

    }

    /**
     * Shared part of a request: which device, which device type, and the user's token. Subclasses
     * inherit these three fields and add their own.
     */
    public static class BaseRequest {
        public String deviceSeriesNo;
        public String deviceType;
        public String userToken;
    }

    public static class ActiveSimRequest extends BaseRequest {
        public String verificationCode;//短信验证码
        public String icChip;//ic芯片编号
        public String manufacturer;//硬件厂商编号
        public String solutionProvider;//方案商编号
        public String mobileNo;

        /**
         * Copies all eight fields, inherited ones included, into a new map on each call. Fields
         * still null are stored as null values, which HashMap allows, so the map always holds the
         * same eight keys.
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

    public static class MobileDeviceBind extends BaseRequest {
        public String operation;

        public String icChip;//ic芯片编号

        public String manufacturer;//硬件厂商编号

        public String solutionProvider;//方案商编号

    }

    public static class GetBindList extends BaseRequest {
        public String icChip;//ic芯片编号
        public String manufacturer;//硬件厂商编号
        public String solutionProvider;//方案商编号

        /**
         * Sends five keys and leaves the inherited deviceSeriesNo out, so setting that field has
         * no effect on this map.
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

    public static class ExChangeDevice extends BaseRequest {
        public String icChipCode;//ic芯片编号
        public String manufacturerCode;//硬件厂商编号
        public String solutionProviderCode;//方案商编号
    }

    public static class RenameDevice extends BaseRequest {
        public String deviceName;
    }

    public static class GetRemoteHistoryList extends BaseRequest {
        /**
         * Paging values are strings. By default the first page of ten rows is requested, and a
         * caller moves to another page by changing currPage.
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

    public static class GetExceptionsRecordList extends BaseRequest {
        /**
         * Unlike GetRemoteHistoryList, this list pages by cursor rather than page number. cursorId
         * defaults to "0" and pageSize to "10".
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
     * Names the single record to remove by its id. RemoveExceptionRecord has the same shape, and
     * neither has a toMap.
     */
    public static class RemoveRemoteHistory extends BaseRequest {
        public String id;
    }

    public static class RemoveExceptionRecord extends BaseRequest {
        public String id;
    }

    public static class RemoteLocation extends BaseRequest {

        /**
         * Sends only the three inherited fields. GetLastTask, GetTaskStatus, GetFreePackage and
         * getPackageDetail build the same three-key map.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class RemoteInvocation extends BaseRequest {
        // 任务类型
        public String operation;
    }

    public static class GetLastTask extends BaseRequest {

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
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
     * Carries only the inherited fields, as do SyncMenu, RefreshMenu, CheckFlowStatus and
     * WakeupDevice.
     */
    public static class CloseTask extends BaseRequest {

    }

    public static class SyncMenu extends BaseRequest {

    }

    public static class RefreshMenu extends BaseRequest {

    }

    /**
     * Holds the whole menu setting as a single string.
     */
    public static class SetMobileMenu extends BaseRequest {
        public String menus;
    }

    public static class CheckFlowStatus extends BaseRequest {

    }

    public static class WakeupDevice extends BaseRequest {

    }

    public static class CheckPayment extends BaseRequest {
        /**
         * The four flags are strings, not booleans, and all default to "true". toMap sends "true"
         * for each one unless a caller sets another value.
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

    public static class GetFreePackage extends BaseRequest {

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class getPackageDetail extends BaseRequest {

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class CheckOnlineStatus extends BaseRequest {

        /**
         * Sends only the user token and the device serial. deviceType is left out of this map.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
}
