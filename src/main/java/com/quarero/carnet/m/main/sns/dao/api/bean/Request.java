/*
 * Plain public-field holders for the bodies of outgoing API requests. Nested classes that extend
 * Request inherit its userToken, while the others carry only their own fields. GetSmsVerifyCode
 * and GetUserTopicList can also turn their fields into a string-keyed map, and MediaInfo has a
 * static factory that fills all its fields in one call.
 */
package com.quarero.carnet.m.main.sns.dao.api.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /**
     * Inherited by Login, BindPhoneNo, Logout, NickName, LogoUrl, TopicId, CommentId, SaveComment,
     * AddTopic and ReportComment. ThirdLogin, GetSmsVerifyCode, GetUserTopicList, Register,
     * ResetLoginPwd and MediaInfo do not extend Request, so they have no token field.
     */
    public String userToken;

    public static class Login extends Request {
        public String userName;
        public String password;
        public String deviceToken;
    }

    public static class ThirdLogin {
        public String appType;
        public String appUid;
        public String accessToken;
        public String deviceToken;
    }

    public static class BindPhoneNo extends Request {
        public String phoneNo;
        public String verifyCode;
        public String appType;
        public String appUid;
        public String deviceToken;
    }

    public static class GetSmsVerifyCode {
        public String sign;
        public String timestamp;
        public String appKey;
        public String type;
        public String phoneNo;

        /**
         * Each field goes under a key spelled like the field name. Unset fields are stored as null
         * values, which HashMap accepts, so the map always has all five keys.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("appKey", appKey);
            map.put("sign", sign);
            map.put("timestamp", timestamp);
            map.put("type", type);
            map.put("phoneNo", phoneNo);
            return map;
        }
    }

    public static class GetUserTopicList {

        public long cursorId;    //  游标
        public int pageSize;    //分页大小(int)
        public long userId;     //用户id（查询用户）

        /**
         * Numeric fields are converted with String.valueOf, so unset fields still appear as "0".
         * For example, cursorId 0, pageSize 20 and userId 7 become "0", "20" and "7".
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("cursorId", String.valueOf(cursorId));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("userId", String.valueOf(userId));
            return map;
        }
    }

    public static class Register {
        public String userName;
        public String nickName;
        public String password;
        public String smsVerifyCode;
        public String deviceToken;
        public boolean autoLogin;
    }

    public static class ResetLoginPwd {
        public String password;
        public String phone;
        public String smsVerifyCode;
        public String deviceToken;

    }

    public static class Logout extends Request {
        public String deviceToken;
    }

    public static class NickName extends Request {
        public String nickName;

    }

    public static class LogoUrl extends Request {
        public String logoUrl;
    }

    public static class TopicId extends Request {
        public int topicId;
    }

    public static class CommentId extends Request {
        public int gid;
    }

    public static class SaveComment extends Request {
        public int topicId;
        public String content;
        public String commentType;
        public int commentUserId;
        public int toCommentId;
        public String receiveNickname;
        public int receiveUserId;
    }

    public static class MediaInfo {
        public String qiNiuUrl;
        public long size;
        public int width;
        public int height;
        public int duration;

        /**
         * The qiNiuKey argument is stored unchanged in the qiNiuUrl field. The other four
         * arguments are copied straight into the fields of the same name.
         */
        public static MediaInfo create(String qiNiuKey, long size, int width, int height, int duration) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.qiNiuUrl = qiNiuKey;
            mediaInfo.size = size;
            mediaInfo.width = width;
            mediaInfo.height = height;
            mediaInfo.duration = duration;
            return mediaInfo;
        }
    }

    public static class AddTopic extends Request {
        public String mediaType;
        /**
         * Elements are Request.MediaInfo, the upload-side type, not Response.MediaInfo.
         */
        public List<MediaInfo> multiMediaInfos;
        public String comment;
        public String location;
        public double longitude;
        public double latitude;
        public String userNickName;
        public String title;
        public int categoryId;
    }

    public static class ReportComment extends Request {
        public int targetId;
        public String targetType;
        public String reportCode;
        public String comment;
        public int toReportuserId;
    }

}
