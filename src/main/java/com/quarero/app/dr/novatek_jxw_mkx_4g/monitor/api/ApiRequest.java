/*
 * Plain request objects for the device-monitoring API. Most extend BaseRequest, which carries the
 * user token, device type and device serial number, and add fields for one call. Several add
 * toMap, which copies chosen fields into a new HashMap keyed by their field names, for use as
 * request parameters. Requests outside that hierarchy, such as the SMS ones, carry their own
 * fields. The two SMS code requests include a timestamp, sign and appKey that nothing here fills
 * or checks.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    public static class Request {
        public String userName; // 用户名
        public String token;    // 密码
    }

    /**
     * Shared identity fields. Subclasses inherit them, but each toMap decides which of them to
     * send.
     */
    public static class BaseRequest {

        //用户的唯一标识
        public String userToken;
        //安全设备：8， 安全Pro设备：9
        public String deviceType;
        //设备序列号
        public String deviceSeriesNo;
    }

    /**
     * Standalone request for an SMS code tied to a device serial; sign, timestamp and appKey are
     * plain fields that no method here fills or checks.
     */
    public static class GetActiveSmsCodeRequest {
        public String mobileNo;
        public String deviceSeriesNo;

        /**
         * 时间戳
         */
        public String timestamp;
        /**
         * 签名
         */
        public String sign;

        /**
         * app key
         */
        public String appKey;
    }

    public static class GetFreePackage extends BaseRequest {
        /**
         * Each toMap builds a fresh map on every call, so changing the returned map does not touch
         * the request. A null field is stored as a null value, which HashMap permits.
         */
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
         * These flags are strings, not booleans, and default to "true", so every check is
         * requested unless the caller changes one. The answers arrive as booleans in
         * ApiResponse.CheckPayment.Params.
         */
        public String isExistFreePackage = "true";// 检查是否有免费流量包权限
        public String isGetFreePackage = "true";// 是否领取过免费流量包
        public String isGetPayPackage = "true";// 是否购买过付费流量包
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
     * Has no extra fields and no toMap, so only the inherited token, type and serial are available
     * to whatever sends it.
     */
    public static class SyncMenu extends BaseRequest {
    }

    public static class RefreshMenu extends BaseRequest {
    }

    public static class SetMobileMenu extends BaseRequest {
        public String menus;
    }

    public static class getPackageDetail extends BaseRequest {
        /**
         * Sends the three base fields, the same set as GetFreePackage, GetTaskStatus, GetLastTask,
         * GetRemoteSwitch and RemoteLocation.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class CheckFlowStatus extends BaseRequest {

    }

    public static class CheckOnlineStatus extends BaseRequest {

        /**
         * Unlike the other base-field maps, this one leaves out deviceType and sends only
         * userToken and deviceSeriesNo.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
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

    public static class CloseTask extends BaseRequest {

    }

    public static class WakeupDevice extends BaseRequest {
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

    public static class GetRemoteSwitch extends BaseRequest {

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    public static class RemoteInvocation extends BaseRequest {
        /**
         * operation is free text, and this class defines no allowed values for it.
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

    public static class RemoveRemoteHistory extends BaseRequest {
        public String id;
    }

    public static class RemoveExceptionRecord extends BaseRequest {
        public String id;
    }

    /**
     * Cursor paging: the defaults ask for 10 records starting at cursorId "0", and later pages
     * need the caller to set cursorId.
     */
    public static class GetExceptionsRecordList extends BaseRequest {
        /**
         * 每页大小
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
     * Page-number paging, unlike the cursor used for exception records. The defaults ask for page
     * "1" with 10 entries, so the third page means currPage "3".
     */
    public static class GetRemoteHistoryList extends BaseRequest {
        /**
         * 每页大小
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
        public String deviceName; //名称一定要填
    }

    /**
     * Carries the chip, provider and manufacturer codes under names ending in Code, while
     * GetBindList and MobileDeviceBind use the same three without that suffix.
     */
    public static class ExChangeDevice extends BaseRequest {
        public String icChipCode;
        public String solutionProviderCode;
        public String manufacturerCode;
    }

    public static class GetBindList extends BaseRequest {

        public String icChip;
        public String manufacturer;
        public String solutionProvider;

        /**
         * Sends the chip, manufacturer and provider filters with userToken and deviceType, but not
         * deviceSeriesNo.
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
     * Binding request with an operation string plus the chip, manufacturer and provider names; it
     * has no toMap of its own.
     */
    public static class MobileDeviceBind extends BaseRequest {
        public String operation;
        public String icChip;
        public String manufacturer;
        public String solutionProvider;
    }

    /**
     * Standalone, with no user token or device fields. smsCodeType is the same string field as in
     * GetSmsVerifyCodeRequest, where 1 is voice and 0 is SMS.
     */
    public static class CheckVerifyCodeRequest {
        public String mobileNo;
        public String verificationCode;
        public String smsCodeType;
    }

    /**
     * Every value is a string, so smsCodeType is "0" or "1", not an int.
     */
    public static class GetSmsVerifyCodeRequest {

        /**
         * 手机号码
         */
        public String mobileNo;
        /**
         * 1代表语音，
         * 0代表短信
         */
        public String smsCodeType;
        /**
         * 时间戳
         */
        public String timestamp;
        /**
         * 签名
         */
        public String sign;
        /**
         * app标识
         */
        public String appKey;
    }

    public static class ActiveSimRequest extends BaseRequest {
        public String verificationCode;//短信验证码
        public String mobileNo;//手机号
        public String icChip;
        public String solutionProvider;
        public String manufacturer;

        /**
         * Puts all eight fields in one map, five of its own and three inherited, and any unset
         * field becomes a null value.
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

}
