/*
 * Plain public-field holders for decoded API replies. Nested classes that extend Response inherit
 * returnSuccess, returnErrMsg and returnErrCode, and isSuccessful reports the first of these.
 * Topic, MediaInfo, CommentInfo, MessageInfo, ReportInfo, GetUserTopicListData, MediaInfos and
 * UserInfo do not extend Response. They appear only as fields or list elements inside the reply
 * classes, so they carry no status of their own.
 */
package com.quarero.carnet.m.main.sns.dao.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Response {

    public static final int STATUS_OK = 0;
    public static final int STATUS_UNKNOWN = -100;
    public static final int STATUS_NETWORK_ERROR = -1000;

    public boolean returnSuccess;
    public String returnErrMsg;
    public String returnErrCode;

    /**
     * Only the boolean flag is read; the error message and error code are not consulted. If the
     * flag is never set, it keeps Java's default of false and the call reports failure.
     */
    public boolean isSuccessful() {
        return returnSuccess;
    }

    public static class Item extends Response {
        public long id;
        public long time;
        public String des;
    }


    public static class ItemDetail extends Response {
        public long id;
        public long time;
        public String des;
    }

    public static class Comment extends Response {
        public long id;
        public long time;
        public String msg;
    }


    public static class UploadToken extends Response {
        public String uploadToken;
    }

    /**
     * Topic does not extend Response, so it has no success flag. Inside Response the name
     * MediaInfo resolves to Response.MediaInfo, so mediaInfos holds the thumbnail-URL type, not
     * the Request type.
     */
    public static class Topic {
        public int id;
        public String name;
        public String mediaType;
        public String logoUrl;
        public String comment;
        public String userNickName;
        public int userId;
        public String createdTime;
        public boolean isValid;
        public boolean isDelete;
        public String location;
        public int commentCount;
        public int praiseCount;
        public int accessCount;
        public int totalCount;
        public int cursorId;
        public boolean isAllowComments;
        public int topicCategoryId;
        public boolean isShared;
        public ArrayList<MediaInfo> mediaInfos;

    }

    /**
     * Response.MediaInfo is the reply-side counterpart of Request.MediaInfo. It has one URL per
     * thumbnail size instead of a single URL, and size is an int here rather than a long.
     */
    public static class MediaInfo {
        public String originalUrl;
        public String smallThumbnailUrl;
        public String middleThumbnailUrl;
        public String largeThumbnailUrl;
        public int width;
        public int height;
        public int size;
        public int duration;

    }

    /**
     * dataCount is a separate field and is not derived from the size of data.
     */
    public static class Topics extends Response {
        public ArrayList<Topic> data;
        public int dataCount;

    }

    public static class TopicInfo extends Response {
        public Topic topicInfo;
    }

    public static class CommentInfo {
        public int gid;
        public int topicId;
        public String content;
        public String commentType;
        public int commentUserId;
        public int toCommentId;
        public boolean isDelete;
        public boolean isValid;
        public String createdTime;
        public String commentLogoUrl;
        public String commentNickname;
        public String receiveNickname;
        public int receiveUserId;
    }


    /**
     * The paging values (totalRows, pageSize, start, curPage) travel alongside the list and are
     * not computed from it.
     */
    public static class Comments extends Response {
        public ArrayList<CommentInfo> data;
        public int totalRows;
        public int pageSize;
        public int start;
        public int curPage;

    }

    /**
     * Every field, including ids and createdTime, is a String here, unlike the int ids in Topic
     * and CommentInfo.
     */
    public static class MessageInfo {
        public String id;
        public String userId;
        public String message;
        public String messageType;
        public String category;
        public String topicId;
        public String commentId;
        public String createdTime;
    }

    public static class GetMessageList extends Response {
        public int dataCount;
        public ArrayList<MessageInfo> data;
    }

    public static class IsMessageHasNew extends Response {
        public boolean hasNew;
    }

    public static class GetReportList extends Response {
        public ArrayList<ReportInfo> list;
    }

    public static class ReportInfo {
        public String code;
        public String name;
    }

    /**
     * The user's profile fields sit at the top level beside their topic list. There is no nested
     * UserInfo object.
     */
    public static class GetUserInfoList extends Response {
        public String nickName;
        public long id;
        public long dataTotalCount;
        public long dataCount;
        public String logoUrl;
        public List<Topic> data;
    }

    public static class GetUserTopicList extends Response {
        public List<GetUserTopicListData> data;
        public long dataCount;
    }

    /**
     * This mirrors Topic but uses long for its numeric fields and MediaInfos for its media
     * elements. It has no cursorId field.
     */
    public static class GetUserTopicListData {

        public boolean isValid;
        public long topicCategoryId;
        public List<MediaInfos> mediaInfos;
        public String location;
        public long praiseCount;
        public long userId;
        public long commentCount;
        public long accessCount;
        public long totalCount;
        public String userNickName;
        public long id;
        public String comment;
        public String logoUrl;
        public boolean isAllowComments;
        public String createdTime;
        public String name;
        public String mediaType;
        public boolean isDelete;
        public boolean isShared;
    }

    /**
     * This has the same fields as MediaInfo, but all four numbers are long instead of int.
     */
    public static class MediaInfos {
        public String originalUrl;
        public String smallThumbnailUrl;
        public String middleThumbnailUrl;
        public String largeThumbnailUrl;
        public long height;
        public long width;
        public long size;
        public long duration;
    }

    public static class Items extends Response {

    }

    /**
     * This is shared by the Login, ThirdLogin, BindPhoneNo, Register and ResetLoginPwd replies,
     * each of which holds one UserInfo.
     */
    public static class UserInfo {
        public int userId;
        public String userName;
        public String realName;
        public String nickName;
        public String logoUrl;
        public String gender;
        public String introduction;

        public String userToken;
    }

    public static class Login extends Response {

        public UserInfo userInfo;
    }

    public static class ThirdLogin extends Response {

        public String appType;
        public String appUid;
        /**
         * hadBind is a String, not a boolean, so callers must compare its text.
         */
        public String hadBind;
        public UserInfo userInfo;
    }

    public static class BindPhoneNo extends Response {

        public UserInfo userInfo;
    }

    public static class Register extends Response {

        public UserInfo userInfo;
    }

    public static class ResetLoginPwd extends Response {

        public UserInfo userInfo;
    }

    public static class IsContainSensitiveWord extends Response {

        public boolean containt;
    }
}
