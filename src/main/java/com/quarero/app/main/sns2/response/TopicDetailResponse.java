/*
 * Detail of one topic as parsed by Gson: its id, no, name, introduction, portrait and whether it
 * is followed, on top of the inherited response fields. TopicInfoBean.create copies the four text
 * fields other than id into a parcelable bean.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class TopicDetailResponse extends Response {
    @SerializedName("id")
    private String id;
    @SerializedName("no")
    private String no;
    @SerializedName("topicName")
    private String topicName;
    @SerializedName("topicIntroduce")
    private String topicIntroduce;
    @SerializedName("topicPortrait")
    private String topicPortrait;
    @SerializedName("followStatus")
    private boolean followStatus;

    private boolean checked;

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getTopicIntroduce() {
        return topicIntroduce;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicPortrait() {
        return topicPortrait;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFollowStatus() {
        return followStatus;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followStatus = followStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setTopicIntroduce(String topicIntroduce) {
        this.topicIntroduce = topicIntroduce;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTopicPortrait(String topicPortrait) {
        this.topicPortrait = topicPortrait;
    }
}
