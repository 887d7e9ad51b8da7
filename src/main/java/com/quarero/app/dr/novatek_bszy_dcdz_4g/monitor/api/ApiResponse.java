/*
 * Describes the data of API replies and adds small view helpers to some of them. Most replies
 * extend BaseResponse, whose returnSuccess, returnErrCode and returnErrMsg are what
 * ApiErrorKit.handleError reads. Alarm and Monitor extend the separate Response shape and appear
 * as list items inside GetExceptionsRecordList and GetRemoteHistoryList. errorResponse builds a
 * failed BaseResponse locally, so client-side errors can take the same handling path as server
 * replies.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;

import java.util.List;

public class ApiResponse {
    /**
     * A different error shape from BaseResponse: result, errorMessage and errorCode. ApiErrorKit
     * reads none of these fields.
     */
    public static class Response {
        public String result;
        public String errorMessage;
        public String errorCode;
    }

    /**
     * One media entry of a record: its kind in type, its size, and the file and thumbnail
     * addresses.
     */
    public static class UrlInfo {
        public long id;
        public String type;
        public String cameraType;
        public long size;
        public String url;
        public String thumbnailUrl;
    }

    public static class Alarm extends Response {
        public long id;
        public String longitude;
        public String latitude;
        public String depict;
        public String timestamp;
        public String type;
        public List<UrlInfo> urls;

        /**
         * Guards every list helper below, so a null or empty urls list gives 0 or null instead of
         * an exception.
         */
        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        /**
         * Maps the alarm type to a localised label. Only "WARNING" and "CRASH" match, exactly. Any
         * other or empty type gives an empty string, never null.
         */
        public String getAlarmTypeTxt(Context context) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("WARNING")) {
                    return context.getString(R.string.text_car_warning);
                } else if (type.equals("CRASH")) {
                    return context.getString(R.string.text_car_crash);
                }
            }
            return "";
        }

        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        /**
         * Reports the type of the first media entry only. Later entries are not checked.
         */
        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }

        /**
         * Picks the icon from the alarm's own type, not from its media. Any other type returns
         * null.
         */
        public Drawable getCountsDrawable(Context context) {
            if ("WARNING".equals(type)) {
                return AppCompatResources.getDrawable(context, R.drawable.type_warning_icon);
            } else if ("CRASH".equals(type)) {
                return AppCompatResources.getDrawable(context, R.drawable.type_crash_icon);
            } else
                return null;
        }

        /**
         * Counts a position as valid only when both parsed coordinates are non-zero. Example:
         * latitude "31.2" with longitude "0" gives false.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        @Override
        public String toString() {
            return "Alarm{"
                    + "id=" + id
                    + ", longitude=" + longitude
                    + ", latitude=" + latitude
                    + ", depict='" + depict + '\''
                    + ", timestamp='" + timestamp + '\''
                    + '}';
        }
    }

    /**
     * Same shape as Alarm but without the type field. Its icon comes from the first media entry
     * instead.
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
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }

        /**
         * Example: a first entry of type "VIDEO" gives the video icon and "IMG" the image icon.
         * Anything else, or no entries, gives null.
         */
        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    } else if (type.equals("IMG")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        @Override
        public String toString() {
            return "Alarm{"
                    + "id=" + id
                    + ", longitude=" + longitude
                    + ", latitude=" + latitude
                    + ", depict='" + depict + '\''
                    + ", timestamp='" + timestamp + '\''
                    + '}';
        }
    }

    /**
     * data lists one BindingItem per entry in the reply.
     */
    public static class GetBindList extends BaseResponse {
        public List<BindingItem> data;
    }

    public static class ExChangeDevice extends BaseResponse {

    }

    public static class RenameDevice extends BaseResponse {

    }

    public static class GetRemoteHistoryList extends BaseResponse {
        public List<ApiResponse.Monitor> realTimeTaskList;
    }

    public static class GetExceptionsRecordList extends BaseResponse {
        public List<ApiResponse.Alarm> exceptionRecordList;
    }

    public static class RemoveRemoteHistory extends BaseResponse {
    }

    public static class RemoveExceptionRecord extends BaseResponse {
    }

    public static class RemoteLocation extends BaseResponse {
        // 纬度
        public String latitude;
        // 经度
        public String longitude;
        // 详细地址
        public String addr;
        // 上报时间
        public String uploadTime;
    }

    public static class RemoteInvocation extends BaseResponse {
        public String status;
        // 进度
        public String taskProgress;
    }

    /**
     * Describes the latest task for a device, with the same first-entry media helpers as Monitor.
     * Here getType plays the role of getMediaType.
     */
    public static class GetLastTask extends BaseResponse {
        public String deviceSeriesNo;
        public String deviceType;
        // 提交任务的时间戳
        public String timestamp;
        // 任务提交人
        public String userName;
        // 请求类型
        public String type;
        //返回类型
        public String status;
        // 客户端返回的地址信息
        public String address;
        // 客户端返回的经度信息
        public String longitude;
        // 客户端返回的纬度信息
        public String latitude;
        // 任务id
        public long id;
        // 请求返回的路劲信息，包含缩略图路劲，图片路劲，视频路劲
        public List<UrlInfo> urls;

        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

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

        public String getType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    } else if (type.equals("IMG")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }
    }

    public static class GetTaskStatus extends BaseResponse {

        public String userName;
        // 请求类型
        public String type;
        public String status;

        //请求任务进度
        public String taskProgress;
        //请求任务描述
        public String description;
    }

    public static class CloseTask extends BaseResponse {
    }

    public static class SyncMenu extends BaseResponse {
        public String data;
    }

    public static class RefreshMenu extends BaseResponse {
        public String data;
    }

    public static class SetMobileMenu extends BaseResponse {

    }

    public static class CheckFlowStatus extends BaseResponse {
        public String data;
    }

    public static class WakeupDevice extends BaseResponse {

    }

    /**
     * The answer sits in a nested params object. Its field names differ from the request flags,
     * for example freePackage against isGetFreePackage.
     */
    public static class CheckPayment extends BaseResponse {
        public Params params;

        public class Params {
            //是否存在免费套餐
            public boolean isExistFreePackage;
            //是否领取了免费套餐
            public boolean freePackage;
            //是否有付费套餐
            public boolean payPackage;
            //是否存在有效套餐
            public boolean vailPackage;
        }
    }

    public static class GetFreePackage extends BaseResponse {
        public String data;
    }

    public static class getPackageDetail extends BaseResponse {
        public List<PackageDetail> list;
    }

    /**
     * Builds a failed reply on the client side with returnSuccess false. Given to
     * ApiErrorKit.handleError, an empty errCode gives the network-failure toast and false. A code
     * such as "VC_1004" is handled like a server reply.
     */
    public static BaseResponse errorResponse(String errCode, String errMsg) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.returnSuccess = false;
        baseResponse.returnErrCode = errCode;
        baseResponse.returnErrMsg = errMsg;
        return baseResponse;
    }

    public static class CheckOnlineStatus extends BaseResponse {
        public boolean online;
    }

    /**
     * The common reply envelope: returnSuccess marks success, and on failure returnErrCode selects
     * the feedback in ApiErrorKit. An empty code there counts as no usable reply.
     */
    public static class BaseResponse {
        public boolean returnSuccess;
        //返回码
        public String returnErrCode;
        public String returnErrMsg;
    }

    public static class BindingItem {
        public String channelType; // 终端方案提供商通道标识
        public String deviceName;//设备名称
        public long id;
        public String isDefault;// 是否默认车机
        public String isMaster;
        public String p2pNo;
        public String p2pPassword;
        public String p2pUid;
        public String p2pUserName;
        // 设备序列号，用来唯一标识设备
        public String deviceSeriesNo;
        //终端设备类型
        public String deviceType;

        /**
         * True only when channelType is exactly "RDT". Null, empty or a different case such as
         * "rdt" gives false.
         */
        public boolean isRDT() {
            return !TextUtils.isEmpty(channelType) && channelType.equals("RDT");
        }
    }

    public static class MobileDeviceBind extends BaseResponse {
    }

    /**
     * One data package entry. valid is a plain flag taken from the reply and is not computed here
     * from the start and expiry times.
     */
    public static class PackageDetail {
        // 套餐名称
        public String name;
        // 启用时间
        public String packageStartTime;
        // 到期时间
        public String packageExpirationTime;
        // 已使用流量
        public float flowUsageSize;
        // 总流量大小
        public float flowTotalSize;
        //是否有效
        public boolean valid;
        // 业务开始时间
        public String startTime;
        // 业务结束时间
        public String endTime;
        //当前期数
        public int currentPeriod;
        //共有多少期
        public int allPeriods;
        public String serviceType;
    }
}
