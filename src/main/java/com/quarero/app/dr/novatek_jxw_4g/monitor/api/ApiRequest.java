/*
 * Parameter holders for monitor API requests. Most classes extend BaseRequest to share userToken,
 * deviceType and deviceSeriesNo. Classes with toMap copy selected fields into a new HashMap keyed
 * by the field names. The empty subclasses, such as WakeupDevice and SyncMenu, add nothing to
 * BaseRequest and have no toMap. The SMS and verify-code classes stand alone, without the shared
 * token and device fields.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The outer class has no state; it only groups the nested request types.
 */
public class ApiRequest {
    /**
     * No class here extends it. It holds only a user name and a token.
     */
    public static class Request {
        public String userName;
        public String token;
    }
    /**
     * Fields left unset stay null and are put into maps as null values, which HashMap accepts.
     */
    public static class BaseRequest {
        public String userToken;
        /** 设备类型 */
        public String deviceType;
        public String deviceSeriesNo;
    }


    /** 查询套餐详情 */
    public static class getPackageDetail extends BaseRequest {
        /**
         * Each call builds a fresh map, so a caller may add or remove entries without affecting
         * the request object.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }

    /** 获取免费套餐 */
    public static class GetFreePackage extends BaseRequest {
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
    /** 查询套餐 */
    public static class CheckPayment extends BaseRequest {
        /**
         * These flags default to the string "true" and are sent as text, not as booleans.
         */
        public String isExistFreePackage = "true";
        public String isGetFreePackage = "true";
        public String isGetPayPackage = "true";
        public String isVailPackage = "true";
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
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
    /** 唤醒设备 */
    public static class WakeupDevice extends BaseRequest {}
    /** 检查流量 */
    public static class CheckFlowStatus extends BaseRequest {}
    /** 检查设备是否在线 */
    public static class CheckOnlineStatus extends BaseRequest {
        /**
         * Unlike its sibling classes, this map has no deviceType key; only the token and the
         * serial number are sent.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
    /** 同步设备远程菜单 */
    public static class SyncMenu extends BaseRequest {}

    /** 设置远程菜单 */
    public static class SetMobileMenu extends BaseRequest {
        public String menus;
    }
    /** 刷新远程菜单 */
    public static class RefreshMenu extends BaseRequest {}

    /** 取消远程任务 */
    public static class CloseTask extends BaseRequest {}

    /** 远程任务状态 */
    public static class GetTaskStatus extends BaseRequest {
        /**
         * Sends the same three shared keys as getPackageDetail and GetFreePackage.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
    /** 远程最近任务 */
    public static class GetLastTask extends BaseRequest {
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
    /** 远程调用 */
    public static class RemoteInvocation extends BaseRequest {
        public String operation;
    }
    /** 远程定位 */
    public static class RemoteLocation extends BaseRequest {
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
    /** 删除远程历史记录 */
    public static class RemoveRemoteHistory extends BaseRequest {
        /**
         * The record id is sent as a string, not a number.
         */
        public String id;
    }
    /** 删除事件 */
    public static class RemoveExceptionRecord extends BaseRequest {
        public String id;
    }
    /** 事件列表 */
    public static class GetExceptionsRecordList extends BaseRequest {
        /**
         * Cursor-based paging. By default it asks for 10 records starting from cursor "0". Both
         * values are strings, so callers must format numbers themselves.
         */
        public String pageSize = "10";
        public String cursorId = "0";
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("pageSize", pageSize);
            map.put("cursorId", cursorId);
            return map;
        }
    }
    /** 远程历史记录 */
    public static class GetRemoteHistoryList extends BaseRequest {
        public String pageSize = "10";
        /**
         * Page-number paging, unlike the cursor used for events. The defaults request page "1"
         * with 10 records per page.
         */
        public String currPage = "1";
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            map.put("pageSize", pageSize);
            map.put("currPage", currPage);
            return map;
        }
    }

    /** 更换名称  */
    public static class RenameDevice extends BaseRequest {
        public String deviceName;
    }

    /**
     * 顶替
     */
    public static class ExChangeDevice extends BaseRequest {
        /**
         * This class uses field names ending in Code, while GetBindList, MobileDeviceBind and
         * ActiveSimRequest use icChip, manufacturer and solutionProvider.
         */
        public String solutionProviderCode;
        public String icChipCode;
        public String manufacturerCode;
    }

    /**  获取绑定列表 */
    public static class GetBindList extends BaseRequest {
        public String solutionProvider;
        public String icChip;
        public String manufacturer;
        /**
         * This map describes a device family rather than one device. deviceSeriesNo is left out,
         * while icChip, manufacturer and solutionProvider are included alongside the token and
         * deviceType.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("icChip", icChip);
            map.put("manufacturer", manufacturer);
            map.put("solutionProvider", solutionProvider);
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            return map;
        }
    }
    /**
     * 设备绑定
     * **/
    public static class MobileDeviceBind extends BaseRequest {
        public String operation;
        public String icChip;
        /** 制造商标识 */
        public String manufacturer;
        /** 方案提供商标识 */
        public String solutionProvider;
    }
    /** 激活SIM卡请求 */
    public static class ActiveSimRequest extends BaseRequest {
        public String mobileNo;
        public String icChip;
        public String manufacturer;
        public String solutionProvider;
        public String verificationCode;

        /**
         * At eight keys, this is the largest map here: the three shared fields, the phone number,
         * the verification code and the three device-family fields.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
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
    /** 校验手机短信 */
    public static class CheckVerifyCodeRequest {
        /**
         * This is a plain holder with no user token or device fields.
         */
        public String mobileNo;
        public String verificationCode;
        public String smsCodeType;
    }
    /** 请求验证码请求 */
    public static class GetSmsVerifyCodeRequest {
        /**
         * appKey, sign and timestamp are plain strings. No signing is computed in this class.
         */
        public String appKey;
        public String mobileNo;
        public String sign;
        public String timestamp;
        public String smsCodeType;
    }
    public static class GetActiveSmsCodeRequest {
        /**
         * Carries the same signed fields as GetSmsVerifyCodeRequest, with deviceSeriesNo in place
         * of smsCodeType.
         */
        public String appKey;
        public String mobileNo;
        public String sign;
        public String deviceSeriesNo;
        public String timestamp;
    }

    /** 获取远程和行车开关状态 */
    public static class GetRemoteSwitch extends BaseRequest {
        /**
         * Sends the same three shared keys as the other device-scoped queries.
         */
        public Map<String, String> toMap() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userToken", userToken);
            map.put("deviceType", deviceType);
            map.put("deviceSeriesNo", deviceSeriesNo);
            return map;
        }
    }
}
