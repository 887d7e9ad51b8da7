/*
 * Holds the request data for the monitor API. Each nested class that extends BaseRequest inherits
 * the user token, device type and serial number. Classes that ApiService sends as a JSON body
 * expose plain fields. Classes used for GET queries build a String map in toMap, whose keys repeat
 * the field names. Each toMap call returns a new HashMap, and a null field is put in as a null
 * value.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    /**
     * Query map for checkPayment. The four flags are kept as text, so they can go straight into
     * the String map, and each defaults to "true".
     */
    public static class CheckPayment extends BaseRequest{
        //手机端是否已领取免费套餐 (false: 未领取，true:已领取)
        public String isExistFreePackage = "true";
        //是否领取免费套餐 (false: 不领取，true:领取)
        public String isGetFreePackage = "true";
        //是否领取收费套餐 (false: 不领取，true:领取)
        public String isGetPayPackage = "true";
        //是否使用收费套餐,默认传true
        public String isVailPackage = "true";

        /**
         * Seven entries in all: the three shared fields, then the four flags.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            map.put("isExistFreePackage",isExistFreePackage);
            map.put("isGetFreePackage",isGetFreePackage);
            map.put("isGetPayPackage",isGetPayPackage);
            map.put("isVailPackage",isVailPackage);
            return map;
        }
    }

    /**
     * Query map for getFreePackage, with only the three shared fields.
     */
    public static class GetFreePackage extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    /**
     * Its lower-case name matches ApiResponse.getPackageDetail and the ApiService method that
     * sends this map.
     */
    public static class getPackageDetail extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    /**
     * PUT body for wakeupDevice. It adds no fields, so the JSON holds only the shared three.
     */
    public static class WakeupDevice extends BaseRequest{

    }

    public static class CheckFlowStatus extends BaseRequest{

    }

    /**
     * Leaves deviceType out, sending only userToken and deviceSeriesNo.
     */
    public static class CheckOnlineStatus extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    public static class SyncMenu extends BaseRequest{

    }

    /**
     * PUT body for setMobileMenu. The menus are sent as one string.
     */
    public static class SetMobileMenu extends BaseRequest{
        public String menus;
    }

    public static class RefreshMenu extends BaseRequest{

    }

    /**
     * PUT body for closeTask, holding only the shared fields.
     */
    public static class CloseTask extends BaseRequest{

    }

    public static class GetTaskStatus extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    public static class GetLastTask extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    /**
     * POST body for remoteInvocation. operation is sent as given.
     */
    public static class RemoteInvocation extends BaseRequest{
        public String operation;
    }

    public static class RemoteLocation extends BaseRequest{
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            return map;
        }
    }

    /**
     * id is text here, while ApiResponse.Monitor.id is a long, so a caller holding a Monitor must
     * turn its id into a string.
     */
    public static class RemoveRemoteHistory extends BaseRequest{
        public String id;
    }

    /**
     * Same text id rule as RemoveRemoteHistory, for ApiResponse.Alarm entries.
     */
    public static class RemoveExceptionRecord extends BaseRequest{
        public String id;
    }

    /**
     * Pages with a cursor: cursorId starts at "0" and pageSize at "10". Both are strings, so a
     * caller moving to the next page must write the new cursor as text.
     */
    public static class GetExceptionsRecordList extends BaseRequest{
        public String pageSize = "10";
        public String cursorId = "0";
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            map.put("pageSize",pageSize);
            map.put("cursorId",cursorId);
            return map;
        }
    }

    /**
     * Pages by number instead of by cursor: currPage starts at "1" and pageSize at "10".
     */
    public static class GetRemoteHistoryList extends BaseRequest{
        public String pageSize = "10";
        public String currPage = "1";
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            map.put("pageSize",pageSize);
            map.put("currPage",currPage);
            return map;
        }
    }

    /**
     * PUT body for renameDevice. deviceName is the new name.
     */
    public static class RenameDevice extends BaseRequest{
        public String deviceName;
    }

    /**
     * POST body for exchangeDevice, which also sends userToken as a header. Its field names end in
     * Code, unlike the maker fields in GetBindList.
     */
    public static class ExChangeDevice extends BaseRequest{
        public String manufacturerCode;
        public String solutionProviderCode;
        public String icChipCode;
    }

    public static class GetBindList extends BaseRequest{
        public String manufacturer;
        public String solutionProvider;
        public String icChip;

        /**
         * Leaves deviceSeriesNo out. The three maker fields go in as they are, null included.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("icChip",icChip);
            map.put("manufacturer",manufacturer);
            map.put("solutionProvider",solutionProvider);
            map.put("userToken",userToken);
            map.put("deviceType",deviceType);
            return map;
        }
    }

    public static class MobileDeviceBind extends BaseRequest{
        public String operation;
        public String solutionProvider;
        public String manufacturer;
        public String icChip;
    }

    /**
     * Sent whole as the POST body of activeSim. toMap builds the same eight values as a map.
     */
    public static class ActiveSimRequest extends BaseRequest{
        public String manufacturer;
        public String mobileNo;
        public String solutionProvider;
        public String verificationCode;
        public String icChip;

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("deviceType",deviceType);
            map.put("deviceSeriesNo",deviceSeriesNo);
            map.put("userToken",userToken);
            map.put("icChip",icChip);
            map.put("manufacturer",manufacturer);
            map.put("mobileNo",mobileNo);
            map.put("solutionProvider",solutionProvider);
            map.put("verificationCode",verificationCode);
            return map;
        }
    }


    /**
     * Does not extend BaseRequest, so it carries no token or device fields.
     */
    public static class CheckVerifyCodeRequest {
        public String smsCodeType;
        public String mobileNo;
        public String verificationCode;
    }

    /**
     * Also stands alone. timestamp, sign and appKey are sent exactly as the caller fills them in.
     */
    public static class GetSmsVerifyCodeRequest {
        public String mobileNo;
        public String smsCodeType;//验证码类型
        public String timestamp;
        public String sign;
        public String appKey;
    }

    /**
     * No field has a default, so each one is null until the caller sets it.
     */
    public static class BaseRequest {
        public String userToken;
        public String deviceType;
        public String deviceSeriesNo;
    }

    /**
     * Separate from BaseRequest: it holds only a user name and a token.
     */
    public static class Request {
        public String userName;
        public String token;
    }
}
