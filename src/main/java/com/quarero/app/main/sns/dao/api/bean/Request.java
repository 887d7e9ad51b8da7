/*
 * Holds the request payloads for the community API calls as plain objects with public fields.
 * Classes that extend Request inherit userToken, so that single field carries the session token
 * for every body built from them; the other classes carry none. MediaInfo and
 * InformationMarkRequest offer static factories. GetUserTopicList and GetSmsVerifyCode convert
 * themselves into string maps for use as query parameters.
 */
package com.quarero.app.main.sns.dao.api.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    /**
     * This stays null unless the caller sets it, and every subclass shares this one field.
     */
    public String userToken;


    public static class MediaInfo {
        public String qiNiuUrl;
        public long size;
        public int width;
        public int height;
        public int duration;

        /**
         * Copies the five values into a new instance; for example, create(u, 2048, 640, 480, 0)
         * yields width 640 and height 480 with duration 0. Nothing is checked, so negative values
         * pass straight through.
         */
        public static MediaInfo create(String qiNiuUrl, long size,
                                       int width, int height, int duration){
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.qiNiuUrl = qiNiuUrl;
            mediaInfo.size = size;
            mediaInfo.width = width;
            mediaInfo.height = height;
            mediaInfo.duration = duration;

            return mediaInfo;
        }
    }

    /**
     * Unset primitives stay 0, so a latitude and longitude of 0.0 look the same as a missing
     * location.
     */
    public static class AddTopic extends Request{
        public  String userNickName;
        public long categoryId;
        public String title;
        public String comment;
        public String mediaType;
        public List<MediaInfo> multiMediaInfos;
        public String location;
        public double latitude;
        public double longitude;
    }

    /**
     * Used as the saveComment body. toCommentId and receiveUserId are 0 when left unset.
     */
    public static class SaveComment extends Request{
        public long commentUserId;
        public long toCommentId;
        public String content;
        public String commentType;
        public long receiveUserId;
        public  long topicId;
        public String receiveNickname;
    }

    public static class CommentId extends Request{
        public long gid;
    }

    public static class TopicId extends Request{
        public long topicId;
    }

    public static class LogoUrl extends Request{
        public String logoUrl;
    }

    public static class NickName extends Request{
        public String nickName;
    }

    public static class Logout extends Request{
        public String deviceToken;
    }

    /**
     * This class does not extend Request, so it carries no userToken. The same holds for Register,
     * GetUserTopicList, GetSmsVerifyCode and ThirdLogin.
     */
    public static class ResetLoginPwd {
        public String phone;
        public String smsVerifyCode;
        public String password;
        public String deviceToken;
    }

    public static class Register {
        public String userName;
        public String smsVerifyCode;
        public String password;
        public String nickName;
        public String deviceToken;
        public boolean autoLogin;
    }

    public static class GetUserTopicList {
        public long userId;
        public int pageSize;
        public long cursorId;

        /**
         * Builds a new HashMap on each call with all three numbers as decimal strings. For
         * example, userId 42, pageSize 20 and cursorId 0 give {cursorId=0, pageSize=20,
         * userId=42}. Because the sources are primitives, no value is ever null.
         */
        public Map<String, String> toMap(){
            Map<String, String> requestBody = new HashMap<>();

            requestBody.put("cursorId", String.valueOf(cursorId));
            requestBody.put("pageSize", String.valueOf(pageSize));
            requestBody.put("userId", String.valueOf(userId));

            return requestBody;
        }
    }

    public static class GetSmsVerifyCode {
        public String type;
        public String phoneNo;
        public String appKey;
        public String timestamp;
        public String sign;

        /**
         * Copies the five fields as they are, so any unset field becomes a null value in the map,
         * which HashMap accepts.
         */
        public Map<String, String> toMap(){
            Map<String, String> requestBody = new HashMap<>();

            requestBody.put("appKey", appKey);
            requestBody.put("sign", sign);
            requestBody.put("timestamp", timestamp);
            requestBody.put("type", type);
            requestBody.put("phoneNo", phoneNo);

            return requestBody;
        }
    }

    public static class BindPhoneNo extends Request{
        public String appUid;
        public String appType;
        public String phoneNo;
        public String verifyCode;
        public String deviceToken;
    }

    public static class ThirdLogin {
        public String appUid;
        public String appType;
        public String accessToken;
        public String deviceToken;
    }

    public static class Login extends Request {
        public String userName;
        public String password;
        public String deviceToken;
    }

    public static class ReportComment extends Request {
        public long toReportuserId;
        public String reportCode;
        public String comment;
        public String targetType;
        public long targetId;
    }

    /**
     * DISPLAY and CLICK fix the two markType strings, but the constructor accepts any string.
     */
    public static class InformationMarkRequest {
        public static final String DISPLAY = "MARK_TYPE_DISPLAY";
        public static final String CLICK = "MARK_TYPE_CLICK";

        public long id;
        public String markType;

        public InformationMarkRequest(long id, String markType) {
            this.id = id;
            this.markType = markType;
        }

        /**
         * display(7) returns id 7 with markType MARK_TYPE_DISPLAY; click does the same with
         * MARK_TYPE_CLICK.
         */
        public static InformationMarkRequest display(long id){
            return new InformationMarkRequest(id, DISPLAY);
        }

        public static InformationMarkRequest click(long id){
            return new InformationMarkRequest(id, CLICK);
        }
    }
}
