/*
 * Models the server's replies as plain classes with public fields. Every reply class extends
 * Response and so carries returnSuccess, returnErrCode and returnErrMsg. The nested data classes
 * that do not extend it, such as UserInfo, Topic and CommentInfo, appear only inside those
 * replies. Paged lists arrive as a count plus a List or ArrayList of items, and the list field is
 * named data or list depending on the reply.
 */
package com.quarero.app.main.sns.dao.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Response {
    /**
     * These are negative ints kept apart from STATUS_OK 0. The server's own code arrives
     * separately in returnErrCode as a String.
     */
    public static final int STATUS_NETWORK_ERROR = -1000;
    public static final int STATUS_UNKNOWN = -100;

    public static final int STATUS_OK = 0;

    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;

    /**
     * Reads returnSuccess alone and does not consult returnErrCode or returnErrMsg. If the flag is
     * never set, it keeps its default of false, so the reply counts as a failure.
     */
    public boolean isSuccessful(){
        return returnSuccess;
    }

    /*****************************************************************************
     * start 圈子相关接口bean
     ****************************************************************************/
    public static class Items extends Response {

    }

    /**
     * Item and ItemDetail have identical fields, and each also carries the inherited status
     * fields.
     */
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

    /**
     * Nested inside the Register, Login, ThirdLogin, BindPhoneNo and ResetLoginPwd replies; it has
     * no status fields of its own.
     */
    public static class UserInfo {
        public long userId;
        public String logoUrl;
        public String userToken;
        public String introduction;
        public String nickName;
        public String gender;
        public String realName;
        public String userName;
    }

    public static class Register extends Response {
        public UserInfo userInfo;
    }

    public static class Login extends Response {
        public UserInfo userInfo;
    }

    /**
     * hadBind is a String, not a boolean, so it has to be compared as text.
     */
    public static class ThirdLogin extends Response {
        public String appUid;
        public String appType;
        public String hadBind;
        public UserInfo userInfo;
    }

    public static class BindPhoneNo extends Response {
        public UserInfo userInfo;
    }

    /**
     * The flag is spelled containt and stays false unless set.
     */
    public static class IsContainSensitiveWord extends Response {
        public boolean containt;
    }

    public static class ResetLoginPwd extends Response{
        public UserInfo userInfo;
    }

    public static class GetUserTopicList extends Response{
        public long dataCount;
        public List<GetUserTopicListData> data;
    }

    /**
     * A page of topics without status fields, nested in GetUserInfoList. dataCount and
     * dataTotalCount are separate longs.
     */
    public static class TopicData{
        public long dataTotalCount;
        public long dataCount;
        public List<Response.Topic> data;
    }

    public static class User {
        public long id;
        public String nickName;
        public String logoUrl;
        public int vipLevel;
    }

    /**
     * Reply of getUserInfoTopics: topic holds the page of posts, and data holds the user's
     * profile, including vipLevel.
     */
    public static class GetUserInfoList extends Response {
        public TopicData topic;
        public User data;
    }

    public static class GetUserTopicListData {
        public long id;
        public String name;
        public String comment;
        public long topicCategoryId;
        public long praiseCount;
        public long commentCount;
        public String logoUrl;
        public String mediaType;
        public List<MediaInfos> mediaInfos;
        public String location;
        public String userNickName;
        public long userId;
        public String createdTime;
        public boolean isValid;
        public boolean isDelete;
        public long totalCount;
        public boolean isAllowComments;
        public long accessCount;
        public boolean isShared;
    }

    /**
     * Holds the same content as MediaInfo, but height, width, size and duration are longs.
     */
    public static class MediaInfos {
        public long height;
        public long size;
        public long duration;
        public String originalUrl;
        public String smallThumbnailUrl;
        public String largeThumbnailUrl;
        public long width;
        public String middleThumbnailUrl;
    }

    public static class Comment extends Response {
        public long id;
        public long time;
        public String msg;
    }

    /**
     * Reply of getComments, which pages by page number; data holds the CommentInfo entries.
     */
    public static class Comments extends Response{
        public int curPage;
        public int pageSize;
        public int totalRows;
        public int start;
        public ArrayList<CommentInfo> data;
    }

    public static class UploadToken extends Response{
        public String uploadToken;
    }

    /**
     * Reply of getTopicInfo; the single Topic sits in topicInfo.
     */
    public static class TopicInfo extends Response{
        public Topic topicInfo;
    }

    public static class Topic {
        public long id;
        public String name;
        public String comment;
        public long topicCategoryId;
        public long praiseCount;
        public long commentCount;
        public String logoUrl;
        public String mediaType;
        public ArrayList<MediaInfo> mediaInfos;
        public String location;
        public String userNickName;
        public long userId;
        public String createdTime;
        public boolean isValid;
        public boolean isDelete;
        public long totalCount;
        public boolean isAllowComments;
        public long accessCount;
        public boolean isShared;
        /**
         * A long, like the cursorId query parameter of the hot, official and new topic list calls.
         */
        public long cursorId;
        public int vipLevel;
    }

    /**
     * size is an int, so it cannot hold a value above 2147483647, whereas MediaInfos.size is a
     * long.
     */
    public static class MediaInfo {
        public String originalUrl;
        public String smallThumbnailUrl;
        public String middleThumbnailUrl;
        public String largeThumbnailUrl;
        public int size;
        public int width;
        public int height;
        public int duration;
    }

    /**
     * Reply of the topic list calls. dataCount is an int here but a long in TopicData.
     */
    public static class Topics extends Response{
        public int dataCount;
        public ArrayList<Topic> data;
    }

    /**
     * gid is a long, matching the gid field of Request.CommentId. VIP levels are given for both
     * the commenting and the receiving user.
     */
    public static class CommentInfo {
        public long gid;
        public long topicId;
        public String receiveNickname;
        public String commentLogoUrl;
        public long receiveUserId;
        public String commentNickname;
        public String createdTime;
        public String content;
        public String commentType;
        public long toCommentId;
        public long commentUserId;
        public int commentUserVipLevel;
        public int receiveUserVipLevel;
        public boolean isValid;
        public boolean isDelete;
    }

    public static class GetMessageList extends Response{
        public int dataCount;
        public ArrayList<MessageInfo> data;
    }

    /**
     * Every id here is a String, unlike the long ids on Topic and CommentInfo, so matching them
     * needs parsing; for example, topicId "15" against Topic.id 15.
     */
    public static class MessageInfo{
        public String id;
        public String message;
        public String topicId;
        public String userId;
        public String commentId;
        public String createdTime;
        public String category;
        public String messageType;
    }

    public static class IsMessageHasNew extends Response{
        public boolean hasNew;
    }
    /*****************************************************************************
     * end 圈子相关接口bean
     ****************************************************************************/

    /*****************************************************************************
     * start Report相关
     ****************************************************************************/
    public static class GetReportList extends Response{
        /**
         * The items sit in a field named list, not data as in most other list replies.
         */
        public ArrayList<ReportInfo> list;
    }

    public static class ReportInfo{
        /**
         * code is a String, the same type as Request.ReportComment.reportCode.
         */
        public String code;
        public String name;
    }
    /*****************************************************************************
     * end Report相关
     ****************************************************************************/

    public static class GetAdInformationList extends Response {
        /**
         * As in GetReportList, the items sit in list.
         */
        public List<AdInformation> list;
    }

    public static class AdInformation {
        /**
         * id is an int. Passing it to InformationMarkRequest.display or click widens it to a long,
         * so 12 becomes 12L.
         */
        public int id;
        public String linkUrl;
        public String pictureUrl;
        public String linkType;
        public String title;
    }
}
