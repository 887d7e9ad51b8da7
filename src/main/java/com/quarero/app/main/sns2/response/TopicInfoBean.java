/*
 * Topic summary that Gson can fill from JSON, or that create builds from a TopicDetailResponse,
 * and that moves between Android components as a Parcelable. The parcel layout is the checked
 * byte, then no, topicName, topicIntroduce and topicPortrait, then the followStatus byte.
 * writeToParcel, the Parcel constructor and readFromParcel all follow this layout, and changing
 * one of them without the others misreads every later field.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicInfoBean implements Parcelable {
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

    /**
     * Copies only no, topicName, topicIntroduce and topicPortrait from the response. The id is
     * dropped, and checked and followStatus stay false whatever the response holds. A null
     * response throws NullPointerException on the first getter.
     */
    public static TopicInfoBean create(TopicDetailResponse response) {
        TopicInfoBean bean = new TopicInfoBean();
        bean.setNo(response.getNo());
        bean.setTopicName(response.getTopicName());
        bean.setTopicIntroduce(response.getTopicIntroduce());
        bean.setTopicPortrait(response.getTopicPortrait());
        return bean;
    }

    /**
     * Used by create and by Gson; leaves every field null or false.
     */
    public TopicInfoBean() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.no);
        dest.writeString(this.topicName);
        dest.writeString(this.topicIntroduce);
        dest.writeString(this.topicPortrait);
        // followStatus comes last, after the four strings, while checked leads, so a reader must
        // take the two bytes at those ends.
        dest.writeByte(this.followStatus ? (byte) 1 : (byte) 0);
    }

    public TopicInfoBean(Parcel in) {
        this.checked = in.readByte() != 0;
        this.no = in.readString();
        this.topicName = in.readString();
        this.topicIntroduce = in.readString();
        this.topicPortrait = in.readString();
        this.followStatus = in.readByte() != 0;
    }

    /**
     * Refills this instance in place using the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        this.checked = in.readByte() != 0;
        this.no = in.readString();
        this.topicName = in.readString();
        this.topicIntroduce = in.readString();
        this.topicPortrait = in.readString();
        this.followStatus = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances through createFromParcel; newArray gives a null-filled array of
     * the requested size.
     */
    public static final Parcelable.Creator<TopicInfoBean> CREATOR = new Parcelable.Creator<TopicInfoBean>() {
        @Override
        public TopicInfoBean createFromParcel(Parcel source) {
            return new TopicInfoBean(source);
        }

        @Override
        public TopicInfoBean[] newArray(int size) {
            return new TopicInfoBean[size];
        }
    };
}
