/*
 * Response shapes for the same API. BaseResponse carries the success flag, error code and error
 * message that ApiErrorKit.handleError reads, and each call-specific class extends it with its
 * payload. Record types such as Monitor, Alarm and UrlInfo describe list items. Their helpers read
 * the first UrlInfo of urls to pick a thumbnail or media type, and return null or 0 when the list
 * is absent. errorResponse builds a failure locally in the same shape as one sent by the server.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;

import java.util.List;

public class ApiResponse {

    //静态返回错误信息方法
    public static BaseResponse errorResponse(String code, String msg) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.returnSuccess = false;
        baseResponse.returnErrCode = code;
        baseResponse.returnErrMsg = msg;
        return baseResponse;
    }

    /**
     * A separate base from BaseResponse, using the names result, errorCode and errorMessage;
     * Monitor and Alarm extend this class, not BaseResponse.
     */
    public static class Response {
        public String result;
        public String errorCode;
        public String errorMessage;
    }

    public static class BaseResponse {
        public boolean returnSuccess;   //是否成功
        public String returnErrCode;    //错误码
        public String returnErrMsg;     //错误信息
    }

    public static class SetMobileMenu extends BaseResponse {

    }

    public static class SyncMenu extends BaseResponse {
        public String data;
    }

    public static class RefreshMenu extends BaseResponse {
        public String data;
    }

    public static class getPackageDetail extends BaseResponse {
        public List<PackageDetail> list;
    }

    public static class GetFreePackage extends BaseResponse {
        public String data;
    }

    public static class CheckPayment extends BaseResponse {
        /**
         * Non-static inner class, so an instance needs an enclosing CheckPayment. Its flag names
         * differ from the request's isGetFreePackage and isGetPayPackage strings.
         */
        public class Params {
            public boolean isExistFreePackage;// 远程设备是否有权限领取免费流量包
            public boolean freePackage;// 是否领取过免费流量包
            public boolean payPackage;// 是否购买过付费流量包
            public boolean vailPackage;
        }

        public Params params;
    }

    public static class CheckFlowStatus extends BaseResponse {
        public String data;
    }

    public static class WakeupDevice extends BaseResponse {

    }

    /**
     * online defaults to false when never set, so a missing value reads as offline.
     */
    public static class CheckOnlineStatus extends BaseResponse {
        public boolean online;
    }

    public static class GetTaskStatus extends BaseResponse {
        /**
         * 任务状态。
         */
        public String status;
        /**
         * 任务进度。
         */
        public String taskProgress;
        /**
         * 任务描述
         */
        public String description;
        /**
         * 遥播媒体类型
         * Ex：
         * IMG：表示媒体类型为图片；
         * VIDEO：表示媒体类型为视频
         */
        public String type;
        /**
         * 上传返回的userName
         */
        public String userName;
    }

    public static class CloseTask extends BaseResponse {

    }

    public static class RemoteInvocation extends BaseResponse {
        /**
         * 任务状态。
         */
        public String status;
        /**
         * 任务进度。
         */
        public String taskProgress;

    }

    /**
     * Describes the latest media task. The top-level type field and the first UrlInfo's type are
     * separate values, and the helpers below read only the latter.
     */
    public static class GetLastTask extends BaseResponse {
        public String deviceType;
        public String deviceSeriesNo;
        public long id;//媒体ID
        public String type; //遥播媒体类型 Ex：IMG：表示媒体类型为图片；VIDEO：表示媒体类型为视频
        public String userName; //上传返回的userName
        public String status; //媒体文件状态 Ex：PROCESSING：表示正在处理中；FILED：表示上传失败；UPLOADED：表示上传成功；
        public String timestamp; //媒体出错时间
        public String longitude; //经纬度
        public String latitude; //经纬度
        public String address; //地址
        public List<UrlInfo> urls;

        /**
         * The icon follows the first URL's type: "VIDEO" gives the video icon and "IMG" the image
         * icon. Any other or empty type, or no URLs at all, gives null, and the match is
         * case-sensitive.
         */
        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(
                                context,
                                R.drawable.type_video_icon);
                    } else if (type.equals("IMG")) {
                        return AppCompatResources.getDrawable(
                                context,
                                R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        /**
         * Guards every helper against a null or empty urls list before urls.get(0) is called.
         */
        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        /**
         * Needs both parsed coordinates to be non-zero. A latitude of "31.2" with a longitude that
         * parses to 0 counts as invalid, as would a real point on the equator or the prime
         * meridian.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }

        /**
         * Returns the first URL's type, not this object's own type field.
         */
        public String getType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }
    }

    public static class GetExceptionsRecordList extends BaseResponse {
        public List<Alarm> exceptionRecordList;
    }

    public static class GetRemoteHistoryList extends BaseResponse {
        public List<Monitor> realTimeTaskList;
    }

    public static class RemoveExceptionRecord extends BaseResponse {
    }

    public static class RemoveRemoteHistory extends BaseResponse {
    }

    public static class RemoteLocation extends BaseResponse {
        /**
         * 经度
         */
        public String longitude;
        /**
         * 维度
         */
        public String latitude;

        public String uploadTime;
        public String addr;
    }

    public static class RenameDevice extends BaseResponse {

    }

    public static class ExChangeDevice extends BaseResponse {

    }

    //通用媒体结构体
    public static class UrlInfo {
        public String thumbnailUrl; //缩略图地址
        public String url;
        /**
         * Holds the same "VIDEO" and "IMG" strings that the icon helpers compare against.
         */
        public String type;
        public String cameraType;
        public long id;
        public long size;
    }

    /**
     * List item for remote-history entries. Its helpers mirror GetLastTask's, choosing the
     * thumbnail, count, icon and media type from the first UrlInfo.
     */
    public static class Monitor extends Response {
        public long id;
        public String depict; //备注
        public String timestamp; //时间
        public String longitude; //经纬度
        public String latitude; //经纬度
        public List<UrlInfo> urls;

        /**
         * Number of media entries, 0 when urls is null or empty; for example, two UrlInfo items
         * give 2.
         */
        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }

        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(
                                context,
                                R.drawable.type_video_icon);
                    } else if (type.equals("IMG")) {
                        return AppCompatResources.getDrawable(
                                context,
                                R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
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
     * List item for exception records. Unlike Monitor, its icon and label come from its own type
     * field, "WARNING" or "CRASH", while getMediaType still reads the first UrlInfo.
     */
    public static class Alarm extends Response {
        public long id;
        public String type; //异常类型: WARNING: 警告，CRASH: 碰撞异常
        public String depict; //备注
        public String timestamp; //时间
        public String longitude; //经纬度
        public String latitude; //经纬度
        public List<UrlInfo> urls;

        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }

        public Drawable getCountsDrawable(Context context) {
            // The constant is on the left of equals, so a null type falls through to return null
            // without a separate null check.
            if ("WARNING".equals(type)) {
                return AppCompatResources.getDrawable(
                        context,
                        R.drawable.type_warning_icon);
            } else if ("CRASH".equals(type)) {
                return AppCompatResources.getDrawable(
                        context,
                        R.drawable.type_crash_icon);
            }
            return null;
        }

        /**
         * Returns the localized label for WARNING or CRASH, and an empty string, not null, for
         * anything else, so the result can be shown directly.
         */
        public String getAlarmTypeTxt(final Context context) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("WARNING")) {
                    return context.getString(R.string.text_car_warning);
                } else if (type.equals("CRASH")) {
                    return context.getString(R.string.text_car_crash);
                }
            }
            return "";
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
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


    public static class GetBindList extends BaseResponse {
        public List<BindingItem> data;
    }

    /**
     * Entry in the bound-device list. isDefault is the string "0" or "1", and channelType selects
     * whether p2pUid (MTK) or p2pNo (RDT) applies.
     */
    public static class BindingItem {
        public String deviceSeriesNo;
        public String deviceType;
        public String isDefault; // "0" or "1"
        public String channelType; // "MTK" or "RDT"
        public String deviceName;
        public String p2pUserName; // 安全pro设备的登陆名
        public String p2pPassword; // 安全pro设备的登陆密码
        public String p2pUid;   // "MTK"使用
        public String p2pNo;    // "RDT"使用
        public String isMaster;

        public long id;

        /**
         * Exact, case-sensitive match on "RDT": null, empty or "rdt" gives false, so everything
         * else, including MTK, counts as non-RDT.
         */
        public boolean isRDT() {
            return !TextUtils.isEmpty(channelType) && channelType.equals("RDT");
        }
    }

    public static class MobileDeviceBind extends BaseResponse {

    }

    /**
     * The usage figures are floats as received. The period fields say which package out of how
     * many is current; for example, currentPeriod 2 with allPeriods 12 means the second of twelve.
     */
    public static class PackageDetail {
        /**
         * 流量包总量
         */
        public float flowTotalSize;
        /**
         * 流量包已使用量
         */
        public float flowUsageSize;
        public String name;
        public String startTime;
        public String endTime;
        public String serviceType;
        /**
         * 一共多少套餐
         */
        public int allPeriods;
        /**
         * 当前是第几套餐
         */
        public int currentPeriod;
        public String packageStartTime;
        public String packageExpirationTime;
        /**
         * 是否在使用中
         */
        public boolean valid;
    }
}
