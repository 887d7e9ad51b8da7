/*
 * Models the JSON replies of the monitor API and the helpers that turn them into display values.
 * Most reply classes extend BaseResponse, where returnSuccess, returnErrCode and returnErrMsg
 * report the outcome. errorResponse builds that failure shape locally. The list items Monitor and
 * Alarm extend the separate Response shape instead. GetLastTask, Monitor and Alarm count their
 * urls list and take the thumbnail and media type from its first entry.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;

import java.util.List;

public class ApiResponse {

    /**
     * Builds the reply in memory, with no network call. For example, errorResponse("500",
     * "timeout") gives returnSuccess false, returnErrCode "500" and returnErrMsg "timeout". This
     * is the type ApiNewListener.onFailure receives.
     */
    public static BaseResponse errorResponse(String code, String message) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.returnSuccess = false;
        baseResponse.returnErrCode = code;
        baseResponse.returnErrMsg = message;
        return baseResponse;
    }

    /**
     * The flags come back as booleans nested under params, while ApiRequest.CheckPayment sends
     * them as strings.
     */
    public static class CheckPayment extends BaseResponse{
        public Params params;
        public class Params{
            //手机端是否已存在免费套餐 (false: 不存在，true:存在)
            public boolean isExistFreePackage;
            //是否有收费套餐 (false: 无 ，true:有)
            public boolean payPackage;
            //是否是免费套餐 (false: 否 ，true:是):
            public boolean freePackage;
            //返回是否有效套餐
            public boolean vailPackage;
        }
    }

    public static class GetFreePackage extends BaseResponse{
        public String data;
    }

    public static class getPackageDetail extends BaseResponse{
        public List<PackageDetail> list;
    }

    public static class PackageDetail{
        public String name;
        public String startTime;
        public String endTime;
        public String serviceType;//服务类型
        public float flowTotalSize;
        public float flowUsageSize;
        public boolean valid;//套餐是否可用
        public String packageStartTime;
        public String packageExpirationTime;
        public int allPeriods;
        public int currentPeriod;
    }

    public static class WakeupDevice extends BaseResponse{

    }

    public static class CheckFlowStatus extends BaseResponse{
        public String data;
    }

    /**
     * A boolean arriving at the top level of the reply, beside the BaseResponse fields.
     */
    public static class CheckOnlineStatus extends BaseResponse{
        public boolean online;
    }

    public static class SyncMenu extends BaseResponse{
        public String data;
    }


    public static class SetMobileMenu extends BaseResponse{

    }

    public static class RefreshMenu extends BaseResponse{
        public String data;
    }

    public static class CloseTask extends BaseResponse{

    }

    /**
     * status and taskProgress are text, so any numeric progress must be parsed by the caller.
     */
    public static class GetTaskStatus extends BaseResponse{
        public String status;
        public String taskProgress;
        public String userName;
        public String type;
        public String description;
    }

    /**
     * Reply for getLastTask. It carries the same url helpers as Monitor, plus an address.
     */
    public static class GetLastTask extends BaseResponse{
        public String status;
        public String userName;
        public long id;
        public String deviceType;
        public String deviceSeriesNo;
        public String type;
        public String timestamp;
        public String longitude;
        public String latitude;
        public String address;
        public List<UrlInfo> urls;

        /**
         * Guards every urls lookup below: a null list and an empty list both count as none, so
         * callers get 0 or null instead of an exception.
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
         * Only the first url's type decides the icon: "VIDEO" gives the video icon, "IMG" the
         * image icon, and any other value, an empty type or no urls gives null. A list with IMG
         * first and VIDEO later still shows the image icon.
         */
        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if(!TextUtils.isEmpty(type)){
                    if(type.equals("VIDEO")){
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    }else if(type.equals("IMG")){
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }

        /**
         * Type of the first url; null when there are no urls.
         */
        public String getType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        /**
         * True only when both coordinates parse to non-zero values. For example, latitude "0" with
         * longitude "116.4" gives false.
         */
        public boolean isValidLocation() {
            return Utils.parseDouble(latitude) != 0 && Utils.parseDouble(longitude) != 0;
        }

        /**
         * Thumbnail of the first url only, or null when there are none.
         */
        public String getThumbUrl() {
            if (hasUrls()) {
                return urls.get(0).thumbnailUrl;
            }
            return null;
        }
    }

    public static class RemoteInvocation extends BaseResponse{
        public String status;
        public String taskProgress;
    }

    /**
     * Coordinates arrive as strings here as well. The address field is named addr, not address as
     * in GetLastTask.
     */
    public static class RemoteLocation extends BaseResponse{
        public String addr;
        public String latitude;
        public String longitude;
        public String uploadTime;
    }

    public static class RemoveRemoteHistory extends BaseResponse{

    }

    public static class RemoveExceptionRecord extends BaseResponse{

    }

    /**
     * Page of Monitor entries, requested by currPage.
     */
    public static class GetRemoteHistoryList extends BaseResponse {
        public List<Monitor> realTimeTaskList;
    }

    /**
     * Page of Alarm entries, requested by cursorId.
     */
    public static class GetExceptionsRecordList extends BaseResponse {
        public List<Alarm> exceptionRecordList;
    }


    /**
     * One history entry. It extends Response rather than BaseResponse, so its status fields are
     * result, errorCode and errorMessage.
     */
    public static class Monitor extends Response{
        public long id;
        public String longitude;
        public String latitude;
        public String timestamp;
        public String depict;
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
        public Drawable getCountsDrawable(Context context) {
            if (hasUrls()) {
                String type = urls.get(0).type;
                if(!TextUtils.isEmpty(type)){
                    if(type.equals("VIDEO")){
                        return AppCompatResources.getDrawable(context, R.drawable.type_video_icon);
                    }else if(type.equals("IMG")){
                        return AppCompatResources.getDrawable(context, R.drawable.type_img_icon);
                    }
                }
            }
            return null;
        }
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
         * Type of the first url, such as "IMG" or "VIDEO", or null when there are none.
         */
        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        /**
         * Prints id, coordinates, depict and timestamp under an "Alarm{" label. urls is left out.
         */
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
     * One alarm record. Unlike Monitor, its type field holds the alarm kind, which drives both its
     * label and its icon.
     */
    public static class Alarm extends Response{
        public long id;
        public String longitude;
        public String latitude;
        public String timestamp;
        public String depict;
        public String type;
        public List<UrlInfo> urls;

        private boolean hasUrls() {
            return urls != null && urls.size() > 0;
        }

        /**
         * "WARNING" and "CRASH" map to string resources. A null, empty or unknown type returns ""
         * rather than null, so callers need no null check.
         */
        public String getAlarmTypeTxt(Context context) {
            if(!TextUtils.isEmpty(type)){
                if(type.equals("WARNING")){
                    return context.getString(R.string.text_car_warning);
                }else if(type.equals("CRASH")){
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
         * The icon follows the alarm type, not the media type. A null or unknown type gives null.
         */
        public Drawable getCountsDrawable(Context context) {
                // Putting the constant first in equals is what lets a null type reach the final
                // return without a NullPointerException.
                if("WARNING".equals(type)){
                    return AppCompatResources.getDrawable(context, R.drawable.type_warning_icon);
                }else if("CRASH".equals(type)){
                    return AppCompatResources.getDrawable(context, R.drawable.type_crash_icon);
                }
            return null;
        }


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
         * Reads the media type from the first url, apart from the alarm type.
         */
        public String getMediaType() {
            if (hasUrls()) {
                return urls.get(0).type;
            }
            return null;
        }

        /**
         * Same text as Monitor's. type and urls are not printed.
         */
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
     * One media file. getThumbUrl and getMediaType read thumbnailUrl and type from the first of
     * these in a list.
     */
    public static class UrlInfo {
        public long id;
        public String url;
        public String thumbnailUrl;
        public long size;//文件的大小
        public String type;//IMG:图片 VIDEO:视频
        public String cameraType;
    }

    public static class RenameDevice extends BaseResponse{

    }

    public static class ExChangeDevice extends BaseResponse{

    }

    public static class GetBindList extends BaseResponse{
        public List<BindingItem> data;
    }

    /**
     * isMaster and isDefault are strings, not booleans, so tests on them must compare text.
     */
    public static class BindingItem{
        public long id;
        public String deviceName;
        public String isMaster;
        public String deviceType;
        public String deviceSeriesNo;
        public String isDefault;
    }

    public static class MobileDeviceBind extends BaseResponse {
    }

    /**
     * A failure has returnSuccess false, with a code and message alongside.
     */
    public static class BaseResponse {
        public boolean returnSuccess;
        public String  returnErrCode;
        public String  returnErrMsg;
    }

    /**
     * Shape used by Monitor and Alarm. It is not linked to BaseResponse, so the two cannot be
     * handled through one type.
     */
    public static class Response {
        public String result;
        public String errorCode;
        public String errorMessage;
    }
}
