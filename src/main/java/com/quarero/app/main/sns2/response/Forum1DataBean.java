/*
 * Describes one forum feed item: post text and title, author, counts, location, media, labels,
 * goods, comments, plus an optional ad. getForumAdType classifies the item: an explicit
 * forumAdType wins, and setAdInformationBean sets it to ad; otherwise it is derived from mediaType
 * through the Constant strings. Most list getters swap a null list for a stored empty one, but
 * topicInfoBeans only starts empty and its getter has no such guard.
 */
package com.quarero.app.main.sns2.response;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Forum1DataBean extends Response {
    /**
     * accessCount is a String while the other counts are long, so numeric use needs the caller to
     * parse it.
     */
    @SerializedName("accessCount")
    private String accessCount;
    /**
     * Carries no SerializedName; it is filled through setAdInformationBean, which also forces
     * forumAdType to ad.
     */
    private AdInformationBean adInformationBean;
    @SerializedName("agreeFlag")
    private boolean agreeFlag;
    /**
     * Boxed Boolean, so isCollection can return null; unboxing that result into a boolean throws
     * NullPointerException.
     */
    @SerializedName("collection")
    private Boolean collection;
    /**
     * collectionCount, collectionFlag and followFlag are public fields with no getters or setters,
     * read and written directly.
     */
    public long collectionCount;
    public boolean collectionFlag;
    @SerializedName("comment")
    private String comment;
    @SerializedName("commentCount")
    private long commentCount;
    @SerializedName("commentsList")
    private List<Forum2CommentBean> commentsList;

    public boolean followFlag;
    /**
     * Null means derive the type from mediaType; any non-null value overrides that in
     * getForumAdType.
     */
    private ForumAdType forumAdType;
    @SerializedName("goodList")
    private List<GoodsBean> goodList;
    @SerializedName("id")
    private long id;
    @SerializedName("labelList")
    private List<Forum2LableBean> labelList;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("location")
    private String location;
    @SerializedName("logoUrl")
    private String logoUrl;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("mediaCount")
    private int mediaCount;
    @SerializedName("mediaList")
    private List<Forum2MediaBean> mediaList;
    @SerializedName("mediaType")
    private String mediaType;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("praiseCount")
    private long praiseCount;
    @SerializedName("publishDate")
    private String publishDate;
    @SerializedName("shareCount")
    private long shareCount;
    /**
     * sketch carries no SerializedName and has no link to the other fields; only setSketch changes
     * it.
     */
    private boolean sketch;
    @SerializedName("title")
    private String title;
    @SerializedName("topicCategoryId")
    private String topicCategoryId;
    /**
     * Starts as an empty list, but setTopicInfoBeans can replace it with null.
     */
    private List<TopicInfoBean> topicInfoBeans = new ArrayList<>();
    @SerializedName("topicType")
    private String topicType;
    @SerializedName("totalCount")
    private long totalCount;
    @SerializedName("userId")
    private long userId;
    /**
     * A primitive int, so an absent value stays 0.
     */
    @SerializedName("vip")
    private int vip;

    public String getAccessCount() {
        return accessCount;
    }

    public AdInformationBean getAdInformationBean() {
        return adInformationBean;
    }

    public String getComment() {
        return comment;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public List<Forum2CommentBean> getCommentsList() {
        // The empty list is stored back, so later calls return the same instance and items added
        // to it persist.
        if (commentsList == null) {
            commentsList = new ArrayList<>();
        }
        return commentsList;
    }

    /**
     * With forumAdType null, mediaType "VIDEO" gives video and "PICTURE" gives image; null, "" or
     * lowercase "video" fall to none because string switch matching is exact and case-sensitive;
     * after setAdInformationBean it returns ad whatever mediaType is.
     */
    public ForumAdType getForumAdType() {
        if (forumAdType != null) {
            return forumAdType;
        }
        // getMediaType never returns null, which matters because a switch on a null String throws
        // NullPointerException.
        switch (getMediaType()) {
            case Constant.forumTypePicture:
                return ForumAdType.image;
            case Constant.forumTypeVedio:
                return ForumAdType.video;
            case Constant.forumTypeArticle:
                return ForumAdType.article;
            default:
                return ForumAdType.none;
        }
    }

    public List<GoodsBean> getGoodList() {
        if (goodList == null) {
            goodList = new ArrayList<>();
        }
        return goodList;
    }

    public long getId() {
        return id;
    }

    public List<Forum2LableBean> getLabelList() {
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        return labelList;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public List<Forum2MediaBean> getMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    @NonNull
    public String getMediaType() {
        // TextUtils.isEmpty is true for both null and "", so both come back as "", which
        // getForumAdType maps to none.
        return TextUtils.isEmpty(mediaType) ? "" : mediaType;
    }

    public String getNickName() {
        return nickName;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public long getShareCount() {
        return shareCount;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicCategoryId() {
        return topicCategoryId;
    }

    public List<TopicInfoBean> getTopicInfoBeans() {
        // Returns the field as is with no null check, unlike the other list getters.
        return topicInfoBeans;
    }

    public String getTopicType() {
        return topicType;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getUserId() {
        return userId;
    }

    public int getVip() {
        return vip;
    }

    public boolean isAgreeFlag() {
        return agreeFlag;
    }

    public Boolean isCollection() {
        return collection;
    }

    public boolean isSketch() {
        return sketch;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    /**
     * Forces forumAdType to ad even when the argument is null; a later setForumAdType call can
     * still change it.
     */
    public void setAdInformationBean(AdInformationBean adInformationBean) {
        this.adInformationBean = adInformationBean;
        forumAdType = ForumAdType.ad;
    }

    public void setAgreeFlag(boolean agreeFlag) {
        this.agreeFlag = agreeFlag;
    }

    public void setCollection(Boolean collection) {
        this.collection = collection;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentsList(List<Forum2CommentBean> commentsList) {
        this.commentsList = commentsList;
    }

    /**
     * Passing null clears the override, so getForumAdType goes back to deriving the type from
     * mediaType.
     */
    public void setForumAdType(ForumAdType forumAdType) {
        this.forumAdType = forumAdType;
    }

    public void setGoodList(List<GoodsBean> goodList) {
        this.goodList = goodList;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabelList(List<Forum2LableBean> labelList) {
        this.labelList = labelList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public void setMediaList(List<Forum2MediaBean> mediaList) {
        this.mediaList = mediaList;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setSketch(boolean sketch) {
        this.sketch = sketch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicCategoryId(String topicCategoryId) {
        this.topicCategoryId = topicCategoryId;
    }

    public void setTopicInfoBeans(List<TopicInfoBean> topicInfoBeans) {
        this.topicInfoBeans = topicInfoBeans;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
