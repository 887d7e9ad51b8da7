/*
 * Holds the reply shapes the remote server returns, one static class per call, plus the item types
 * used to show lists. Most replies extend BaseResponse, whose success flag, error code and message
 * are what ApiErrorKit.handleError and ApiNewListener.onFailure work with. errorResponse builds
 * such a failure locally. The list items Monitor and Alarm extend the separate Response base
 * instead, and items with media keep a list of UrlInfo whose first entry their helpers read.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;

import java.util.List;

@SuppressWarnings("unused")
public class ApiResponse {

    /**
     * 父类
     */
    public static class BaseResponse {
        /**
         * Only returnErrCode drives ApiErrorKit's choice of toast; returnSuccess is not read
         * there.
         */
        public boolean returnSuccess;
        public String returnErrCode;
        public String returnErrMsg;
    }

    /**
     * 基类
     */
    public static class Response {
        /**
         * This is a second, separate base with its own result and error fields. It shares nothing
         * with BaseResponse, so the list items that extend it cannot be passed to handleError.
         */
        public String result;
        public String errorCode;
        public String errorMessage;
    }

    /**
     * 生成一个错误返回
     * @param returnErrCode   错误代码
     * @param returnErrMsg    错误提示
     * @return a BaseResponse error
     */
    public static BaseResponse errorResponse(String returnErrCode, String returnErrMsg) {
        // Builds a failure in the same shape as a server reply, so local errors can follow the
        // same path. For example, errorResponse("0001", null) makes handleError show the
        // arg_error_input toast.
        BaseResponse response = new BaseResponse();
        response.returnSuccess = false;
        response.returnErrCode = returnErrCode;
        response.returnErrMsg = returnErrMsg;
        return response;
    }

    public static class getPackageDetail extends BaseResponse {
        /**
         * Each PackageDetail holds flow sizes as floats and all of its times as strings.
         */
        public List<PackageDetail> list;
    }

    public static class PackageDetail {
        public int currentPeriod;
        public int allPeriods;
        public float flowTotalSize;
        public float flowUsageSize;
        public String serviceType;
        public String startTime;
        public String endTime;
        public String name;
        public String packageStartTime;
        public String packageExpirationTime;
        public boolean valid;
    }

    public static class GetFreePackage extends BaseResponse {
        public String data;
    }


    public static class CheckPayment extends BaseResponse {
        /**
         * The reply flags are booleans, and their names differ in part from the request's string
         * switches: isGetFreePackage there, freePackage here.
         */
        public Params params;

        public class Params {
           public boolean isExistFreePackage;
           public boolean freePackage;
           public boolean payPackage;
           public boolean vailPackage;
        }

    }

    public static class WakeupDevice extends BaseResponse {
    }

    public static class CheckFlowStatus extends BaseResponse {
        public String data;
    }

    public static class CheckOnlineStatus extends BaseResponse {
        public boolean online;
    }

    public static class SyncMenu extends BaseResponse {
        public String data;
    }

    public static class SetMobileMenu extends BaseResponse {
    }

    public static class RefreshMenu extends BaseResponse {
        public String data;
    }

    public static class CloseTask extends BaseResponse {
    }

    /**
     * getTaskStatus 返回结果
     */
    public static class GetTaskStatus extends BaseResponse {
        public String status;
        public String description;
        public String type;
        public String userName;
        public String taskProgress;
    }

    /**
     * getLastTask 返回远程拍照、录像信息
     */
    public static class GetLastTask extends BaseResponse {
        public long id;
        public String userName;
        public String deviceType;
        public String deviceSeriesNo;
        public List<UrlInfo> urls;
        public String type;
        public String status;
        public String address;
        public String longitude;
        public String latitude;
        public String timestamp;

        /**
         * A location counts only when both coordinates parse to non-zero values. For example,
         * latitude "31.2" with longitude "0" gives false. A point lying exactly on the equator or
         * on the zero meridian is therefore read as having no location.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }
        /**
         * @return 文件数组是否不为空
         */
        private boolean hasUrls() {
            // Every helper below checks this guard before indexing urls, so a null or empty list
            // yields 0 or null rather than an exception.
            return urls != null && urls.size() > 0;
        }

        /**
         * @return 返回文件数量
         */
        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        /**
         * 返回拍摄文件类型的Drawable
         * @param context context
         * @return Drawable icon
         */
        public Drawable getCountsDrawable(Context context) {
            // The icon follows the first file only: "VIDEO" gives the video icon and "IMG" the
            // image icon, matched with exact case. Any other or empty type, or having no files,
            // gives null, so callers must handle a missing icon.
            if (hasUrls() ) {
               String media_type = urls.get(0).type;
                if (!TextUtils.isEmpty(media_type)) {
                    if (media_type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    } else if (media_type.equals("IMG")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        /**
         * @return 返回缩略图
         */
        public String getThumbUrl() {
            // Returns only the first file's thumbnail; the thumbnails of later files are not used.
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }
        /**
         * Type of the first file; null when there are no files.
         */
        public String getType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }
    }

    /**
     * 远程调用任务返回
     */
    public static class RemoteInvocation extends BaseResponse {
        /**
         * Both status and taskProgress are strings, as in GetTaskStatus, so a progress value must
         * be parsed before any arithmetic.
         */
        public String status;
        public String taskProgress;
    }

    /**
     * 远程定位
     */
    public static class RemoteLocation extends BaseResponse {
        public String addr;     // 解析后出来的地址
        public String latitude;     // 纬度
        public String longitude;    // 经度
        public String uploadTime;    // 定位上传时间
    }

    /**
     * 移除远程历史记录
     */
    public static class RemoveRemoteHistory extends BaseResponse {
    }

    /**
     * 移除异常记录
     */
    public static class RemoveExceptionRecord extends BaseResponse {
    }

    /**
     * 远程实时
     */
    public static class GetRemoteHistoryList extends BaseResponse {
        public List<Monitor> realTimeTaskList;
    }

    /**
     * 异常信息记录列表
     */
    public static class GetExceptionsRecordList extends BaseResponse {
        public List<Alarm> exceptionRecordList;
    }

    /**
     * 远程实时记录的item, 用于展示UI
     */
    public static class Monitor extends Response {
        public long id;
        public String longitude;
        public String latitude;
        public String timestamp;
        public String depict;
        public List<UrlInfo> urls;

        /**
         * Uses the same non-zero rule as GetLastTask.isValidLocation.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        /**
         * @return 文件数组是否不为空
         */
        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        /**
         * @return 返回文件数量
         */
        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        /**
         * @return 返回文件媒体类型的Drawable
         */
        public Drawable getCountsDrawable(Context context) {
            // Uses the same first-file rule as GetLastTask.getCountsDrawable, with the same null
            // result for unknown types.
            if (hasUrls()) {
                String media_type = urls.get(0).type;
                if (!TextUtils.isEmpty(media_type)) {
                    if (media_type.equals("VIDEO")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    } else if (media_type.equals("IMG")) {
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        /**
         * @return 返回文件媒体类型
         */
        public String getMediaType() {
            // Reads the type from the first file only, and returns null when the list is null or
            // empty.
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        /**
         * @return 返回缩略图
         */
        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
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
     * 设备异常记录的item, 用于展示UI
     */
    public static class Alarm extends Response {
        public long id;
        public String longitude;
        public String latitude;
        public String timestamp;
        public String depict;
        public String type;//WARNING--碰撞预警,CRASH--紧急碰撞
        public List<UrlInfo> urls;

        /**
         * Uses the same non-zero rule for both coordinates as the other isValidLocation methods.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        /**
         * Maps WARNING and CRASH to localized labels by exact match. Any other, null or empty type
         * gives an empty string rather than null.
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

        /**
         * @return 文件数组是否不为空
         */
        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        /**
         * @return 返回文件数量
         */
        public int getCounts() {
            if (hasUrls()) {
                return urls.size();
            }
            return 0;
        }

        /**
         * @return 返回异常类型的Drawable
         */
        public Drawable getCountsDrawable(Context context) {
            // Chooses the icon by alarm type, not by media type. A null or unknown type returns
            // null.
            if ("WARNING".equals(type)) {
                return AppCompatResources.getDrawable(context, R.drawable.type_warning_icon);
            } else if ("CRASH".equals(type)) {
                return AppCompatResources.getDrawable(context, R.drawable.type_crash_icon);
            }
            return null;
        }

        /**
         * @return 返回文件媒体类型
         */
        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        /**
         * @return 返回缩略图
         */
        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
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
     * Describes one stored file of a record. The icon helpers compare type against "VIDEO" and
     * "IMG", and thumbnailUrl is what getThumbUrl returns.
     */
    public static class UrlInfo {
        public long id;
        public String cameraType;
        public String url;
        public String type;
        public String thumbnailUrl;
        public long size;
    }

    public static class RenameDevice extends BaseResponse {
    }

    public static class ExChangeDevice extends BaseResponse {

    }

    /**
     * 获取绑定列表
     */
    public static class GetBindList extends BaseResponse {
        public List<BindingItem> data;
    }

    public static class BindingItem {
      public   long id;
      public    String deviceName;
      public    String deviceType;
      public    String deviceSeriesNo;
      /**
       * isDefault and isMaster are kept as strings, not booleans, and nothing in this class checks
       * their values.
       */
      public    String isDefault;
      public    String isMaster;
      public    String p2pUid;
      public    String p2pUserName;
      public    String p2pPassword;
      public    String channelType;
      public    String p2pNo;

        /**
         * Returns true only for the exact, case-sensitive value "RDT"; a null, empty or any other
         * channel type returns false.
         */
        public boolean isRDT() {
            return !TextUtils.isEmpty(channelType) && channelType.equals("RDT");
        }
    }

    public static class MobileDeviceBind extends BaseResponse {
    }
}
