/*
 * Holds one post's data, plus optional ad fields, and passes it between Android components through
 * a Parcel. The Parcel constructor and writeToParcel handle the same fields in the same order and
 * with the same types, and CREATOR rebuilds an item from that stream. The private post fields have
 * getters and setters. The ad fields, displayMarked and vipLevel are public and have no accessors,
 * yet they are still carried through the Parcel.
 */
package com.quarero.app.main.sns.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;

import java.util.ArrayList;

/**
 * @description 帖子实体类
 */
public class TopicItem implements Parcelable {
    /**
     * 帖子 id
     */
    private long id;
    /**
     * 游标id
     */
    private long cursorId;

    /**
     * 用户 id
     */
    private long userId;

    /**
     * 用户昵称
     */
    private String userNickName;

    /**
     * 用户头像
     */
    private String logoUrl;

    /**
     * 文本内容
     */
    private String content;

    /**
     * 评论的条数
     */
    private long commentCount;

    /**
     * 发帖时间
     */
    private String createdTime;

    /**
     * 地理位置信息
     */
    private String location;

    /**
     * 是否允许评论
     */
    private boolean isAllowComments;

    /**
     * 是否已删除
     */
    private boolean isDelete;

    /**
     * 是否有效（true：有效，false:无效）
     */
    private boolean isValid;
    /**
     * 媒体类型
     */
    private String mediaType;

    /**
     * TopicItem 多媒体实体类集合
     */
    private ArrayList<TopicMediaInfo> mediaInfos;

    /**
     * 该帖子总的点赞数
     */
    private long totalPraiseCount;
    /**
     * 该帖子访问累计数
     */
    private long accessCount;

    /**
     * 话题分类id
     */
    private long topicCategoryId;

    /**
     * 是否更新过点赞
     */
    private boolean isPraiseUpdated;
    /**
     * 是否更新过访问量
     */
    private boolean isAccessUpdated;

    /**
     * 是否是广告
     */
    public boolean isAD;

    /**
     * 广告id
     */
    public int adId;

    /**
     * 广告标题
     */
    public String adTitle;
    /**
     * 广告链接
     */
    public String adUrl;
    public String adPicUrl;

    /**
     * 广告链接跳转类型
     */
    public String adLinkType;

    /**
     * 是否显示标记
     */
    public boolean displayMarked = false;

    /**
     * VIP 等级
     */
    public int vipLevel = 0;

    /**
     * Leaves every field at its Java default: numbers 0, flags false, and strings and mediaInfos
     * null.
     */
    public TopicItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
     * be added at the same position on the other side, or every later read picks up the wrong
     * bytes.
     */
    protected TopicItem(Parcel in) {
        id = in.readLong();
        cursorId = in.readLong();
        userId = in.readLong();
        userNickName = in.readString();
        logoUrl = in.readString();
        content = in.readString();
        commentCount = in.readLong();
        createdTime = in.readString();
        location = in.readString();
        // Each boolean is carried as one byte. The writer emits 1 or 0, and any nonzero byte reads
        // back as true.
        isAllowComments = in.readByte() != 0;
        isDelete = in.readByte() != 0;
        isValid = in.readByte() != 0;
        mediaType = in.readString();
        // Pairs with writeTypedList and rebuilds each element through TopicMediaInfo.CREATOR. A
        // null list written out comes back as null, not as an empty list.
        mediaInfos = in.createTypedArrayList(TopicMediaInfo.CREATOR);
        totalPraiseCount = in.readLong();
        accessCount = in.readLong();
        topicCategoryId = in.readLong();
        isPraiseUpdated = in.readByte() != 0;
        isAccessUpdated = in.readByte() != 0;
        isAD = in.readByte() != 0;
        // adId is an int, so readInt here must match writeInt on the writing side; a long read
        // would misalign the ad strings that follow.
        adId = in.readInt();
        adTitle = in.readString();
        adUrl = in.readString();
        adPicUrl = in.readString();
        adLinkType = in.readString();
        displayMarked = in.readByte() != 0;
        vipLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format that the Parcel constructor mirrors field by field.
        dest.writeLong(id);
        dest.writeLong(cursorId);
        dest.writeLong(userId);
        dest.writeString(userNickName);
        dest.writeString(logoUrl);
        dest.writeString(content);
        dest.writeLong(commentCount);
        dest.writeString(createdTime);
        dest.writeString(location);
        dest.writeByte((byte) (isAllowComments ? 1 : 0));
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(mediaType);
        // writeTypedList writes the element count and then lets each TopicMediaInfo write itself.
        dest.writeTypedList(mediaInfos);
        dest.writeLong(totalPraiseCount);
        dest.writeLong(accessCount);
        dest.writeLong(topicCategoryId);
        dest.writeByte((byte) (isPraiseUpdated ? 1 : 0));
        dest.writeByte((byte) (isAccessUpdated ? 1 : 0));
        dest.writeByte((byte) (isAD ? 1 : 0));
        dest.writeInt(adId);
        dest.writeString(adTitle);
        dest.writeString(adUrl);
        dest.writeString(adPicUrl);
        dest.writeString(adLinkType);
        dest.writeByte((byte) (displayMarked ? 1 : 0));
        dest.writeInt(vipLevel);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives, strings and a typed list are written, with no file
        // descriptors.
        return 0;
    }

    /**
     * Android finds this static field by its name when unparceling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new TopicItem[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCursorId() {
        return cursorId;
    }

    public void setCursorId(long cursorId) {
        this.cursorId = cursorId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The boolean accessors use the field names as getters, and their setters drop the "is"
     * prefix.
     */
    public boolean isAllowComments() {
        return isAllowComments;
    }

    public void setAllowComments(boolean allowComments) {
        isAllowComments = allowComments;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the stored list itself, so changes made through it change this item.
     */
    public ArrayList<TopicMediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public void setMediaInfos(ArrayList<TopicMediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }

    public void setTotalPraiseCount(long totalPraiseCount) {
        this.totalPraiseCount = totalPraiseCount;
    }

    public long getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(long accessCount) {
        this.accessCount = accessCount;
    }

    public long getTopicCategoryId() {
        return topicCategoryId;
    }

    public void setTopicCategoryId(long topicCategoryId) {
        this.topicCategoryId = topicCategoryId;
    }

    /**
     * These two flags are only stored and carried through the Parcel; no logic in this class reads
     * them.
     */
    public boolean isPraiseUpdated() {
        return isPraiseUpdated;
    }

    public void setPraiseUpdated(boolean praiseUpdated) {
        isPraiseUpdated = praiseUpdated;
    }

    public boolean isAccessUpdated() {
        return isAccessUpdated;
    }

    public void setAccessUpdated(boolean accessUpdated) {
        isAccessUpdated = accessUpdated;
    }
}
