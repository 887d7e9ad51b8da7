/*
 * Models that monitor API replies are read into, plus a factory for locally built error responses.
 * BaseResponse carries returnSuccess, returnErrCode and returnErrMsg, which
 * ApiErrorKit.handleError inspects, and most reply classes extend it. List records such as Monitor
 * and Alarm instead extend Response, a separate base class. Their helpers read the first UrlInfo
 * entry and test whether the coordinates are usable.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;

import java.util.List;

public class ApiResponse {
    /**
     * Builds a failed BaseResponse so local errors can go through the same handling as server
     * errors. Example: errorResponse(null, "timeout") passed to handleError shows the
     * network-failure toast and returns false, because the code is empty.
     */
    public static BaseResponse errorResponse(String code, String msg) {
        BaseResponse rs = new BaseResponse();
        rs.returnSuccess = false;
        rs.returnErrCode = code;
        rs.returnErrMsg = msg;
        return rs;
    }

    public static class BaseResponse {
        /**
         * A public boolean defaults to false, so a reply that never sets it reads as unsuccessful.
         */
        public boolean returnSuccess;
        public String returnErrCode;
        public String returnErrMsg;
    }


    /** 套餐详情 */
    public static class getPackageDetail extends BaseResponse {
        public List<PackageDetail> list;
    }
    /** 获取免费套餐 */
    public static class GetFreePackage extends BaseResponse {
        public String data;
    }
    /** 查询套餐 */
    public static class CheckPayment extends BaseResponse {
        public Params params;
        /**
         * Params is a non-static inner class, so every Params instance is tied to an enclosing
         * CheckPayment object.
         */
        public class Params {
            public boolean isExistFreePackage;
            public boolean freePackage;
            public boolean payPackage;
            public boolean vailPackage;
        }
    }
    /** 唤醒设备 */
    public static class WakeupDevice extends BaseResponse {}

    /** 查询流量 */
    public static class CheckFlowStatus extends BaseResponse {
        public String data;
    }


    /** 检查设备是否在线 */
    public static class CheckOnlineStatus extends BaseResponse {
        /**
         * Defaults to false, so a reply without this value reads as not online.
         */
        public boolean online;
    }

    /** 同步设备远程菜单 */
    public static class SyncMenu extends BaseResponse {
        public String data;
    }


    /** 设置远程菜单 */
    public static class SetMobileMenu extends BaseResponse {}

    /** 刷新远程菜单 */
    public static class RefreshMenu extends BaseResponse {
        public String data;
    }

    /** 取消远程任务 */
    public static class CloseTask extends BaseResponse {}

    /**
     * 远程任务状态
     */
    public static class GetTaskStatus extends BaseResponse {
        public String userName;
        public String type;
        public String taskProgress;
        public String status;
        public String description;
    }

    /**
     * 远程最近任务
     */
    public static class GetLastTask extends BaseResponse {
        public long id;
        public String deviceType;
        public String deviceSeriesNo;
        public String userName;
        public String type;
        public String status;
        public String timestamp;
        public String latitude;
        public String longitude;
        public String address;
        public List<UrlInfo> urls;

        /**
         * True only for a non-null, non-empty list. This check guards every accessor below against
         * null and index errors.
         */
        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        /**
         * Example: null or empty urls gives 0, and a list of three entries gives 3.
         */
        public int getCounts() {
            return hasUrls() ? urls.size() : 0;
        }

        /**
         * Only the first UrlInfo's type is consulted. "VIDEO" and "IMG" are matched
         * case-sensitively; any other value, or no urls at all, returns null.
         */
        public Drawable getCountsDrawable(Context ctx) {
            if(hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO"))
                        return AppCompatResources.getDrawable(ctx, R.drawable.type_video_icon);
                    else if (type.equals("IMG"))
                        return AppCompatResources.getDrawable(ctx, R.drawable.type_img_icon);
                }
            }
            return null;
        }
        /**
         * Returns the first entry's thumbnail URL, or null when there are no urls.
         */
        public String getThumbUrl() {
            return hasUrls() ? urls.get(0).thumbnailUrl : null;
        }
        public String getType() {
            return hasUrls() ? urls.get(0).type : null;
        }

        /**
         * Both coordinates must parse to nonzero values. A point whose latitude or longitude
         * parses to 0 is treated as not valid.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }
    }

    /**
     * 远程搜索请求
     */
    public static class RemoteInvocation extends BaseResponse {
        public String status;
        public String taskProgress;
    }

    /**
     * 远程定位
     */
    public static class RemoteLocation extends BaseResponse {
        public String latitude; /*纬度*/
        public String longitude;  /*经度*/
        public String addr;  /*地址*/
        public String uploadTime;
    }

    /**
     * 删除远程历史记录
     */
    public static class RemoveRemoteHistory extends BaseResponse {
    }

    /**
     * 删除事件
     */
    public static class RemoveExceptionRecord extends BaseResponse {
    }

    /**
     * 远程历史记录
     */
    public static class GetRemoteHistoryList extends BaseResponse {
        /**
         * Items are Monitor records, which extend Response rather than BaseResponse.
         */
        public List<Monitor> realTimeTaskList;
    }
    /**
     * 事件列表
     *
     */
    public static class GetExceptionsRecordList extends BaseResponse {
        public List<Alarm> exceptionRecordList;
    }

    /** 套餐详情  **/
    public static class PackageDetail {
        public String name;  //套餐名称
        public int allPeriods;
        public String serviceType;
        public float flowUsageSize; //已用量
        public float flowTotalSize; //总量
        public String startTime;   //开始时间
        public String endTime;
        public String packageStartTime; //套餐开启时间
        public String packageExpirationTime; //到期时间
        public int currentPeriod;
        public boolean valid;
    }

    /**  绑定列表 */
    public static class GetBindList extends BaseResponse{
        public List<BindingItem> data;
    }

    /** 设备绑定 */
    public static class MobileDeviceBind extends BaseResponse {}

    public static class RenameDevice extends BaseResponse {}

    public static class ExChangeDevice extends BaseResponse {}

    /**
     * Binding entry. isDefault and isMaster are strings, not booleans, so callers compare them as
     * text.
     */
    public static class BindingItem {
        public long id;
        public String deviceName;
        public String p2pNo;
        public String p2pUid;
        public String p2pUserName;
        public String deviceType;
        public String deviceSeriesNo;
        public String channelType;//RDT传输
        public String isDefault;
        public String p2pPassword;
        public String isMaster;

        /**
         * An exact, case-sensitive match on "RDT"; a null or empty channelType gives false.
         */
        public boolean isRDT() {
            return !TextUtils.isEmpty(channelType) && channelType.equals("RDT");
        }
    }

    /**
     * A base class separate from BaseResponse, so handleError cannot take these records directly.
     */
    public static class Response {
        public String errorCode;
        public String errorMessage;
        public String result;
    }

    /**
     * Remote task history record. It has the same first-entry helpers as GetLastTask, with
     * getMediaType in place of getType.
     */
    public static class Monitor extends Response {
        public long id;
        public String longitude;
        public String latitude;
        public String depict;
        public String timestamp;
        public List<UrlInfo> urls;


        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        public int getCounts() {
            return hasUrls() ? urls.size() : 0;
        }

        /**
         * Picks the icon from the first media entry's type, following the same rules as
         * GetLastTask.
         */
        public Drawable getCountsDrawable(Context ctx) {
            if(hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO"))
                        return AppCompatResources.getDrawable(ctx, R.drawable.type_video_icon);
                    else if (type.equals("IMG"))
                        return AppCompatResources.getDrawable(ctx, R.drawable.type_img_icon);
                }
            }
            return null;
        }
        public String getThumbUrl() {
            return hasUrls() ? urls.get(0).thumbnailUrl : null;
        }
        public String getMediaType() {
            return hasUrls() ? urls.get(0).type : null;
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        @Override
        public String toString() {
            return "Alarm{" +
                    "id=" + id +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", depict='" + depict + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    /**
     * Event record. Unlike Monitor, its icon and label come from its own type field, not from the
     * media entries.
     */
    public static class Alarm extends Response {
        public long id;
        public String longitude;
        public String latitude;
        public String type;
        public String depict;
        public String timestamp;
        public List<UrlInfo> urls;


        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        public int getCounts() {
            return hasUrls() ? urls.size() : 0;
        }

        /**
         * "WARNING" gives the warning icon and "CRASH" gives the crash icon. Calling equals on the
         * literal means a null type falls through to null instead of throwing.
         */
        public Drawable getCountsDrawable(Context ctx) {
            if ("WARNING".equals(type))
                return AppCompatResources.getDrawable(ctx, R.drawable.type_warning_icon);
            else if ("CRASH".equals(type))
                return AppCompatResources.getDrawable(ctx, R.drawable.type_crash_icon);
            return null;
        }
        public String getMediaType() {
            return hasUrls() ? urls.get(0).type : null;
        }
        public String getThumbUrl() {
            return hasUrls() ? urls.get(0).thumbnailUrl : null;
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }
        /**
         * The same two type values map to localized text. Any other value gives an empty string
         * rather than null.
         */
        public String getAlarmTypeTxt(Context ctx) {
            if(!TextUtils.isEmpty(type)) {
                if(type.equals("WARNING"))
                    return ctx.getString(R.string.text_car_warning);
                else if(type.equals("CRASH"))
                    return ctx.getString(R.string.text_car_crash);
            }
            return "";
        }

        @Override
        public String toString() {
            return "Alarm{" +
                    "id=" + id +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", depict='" + depict + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    /**
     * One media item attached to a record. The accessors above read only the first entry's type
     * and thumbnailUrl.
     */
    public static class UrlInfo {
        public long id;
        public String url;
        public long size;
        public String thumbnailUrl;
        public String type;
        public String cameraType;
    }



}
