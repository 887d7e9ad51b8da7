/*
 * Topic category with a name and a no value, plus two flags, selected and checkedAble, that travel
 * with it through a Parcel.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicCategoryBean implements Parcelable {
    public String categoryName;
    public String no;

    public boolean selected;
    public boolean checkedAble;

    /**
     * Leaves both flags false until they are written directly or read from a parcel.
     */
    public TopicCategoryBean(String categoryName, String no) {
        this.categoryName = categoryName;
        this.no = no;
    }

    /**
     * Reads in the same order writeToParcel writes: the selected byte, categoryName, no, then the
     * checkedAble byte. The Parcel constructor repeats this order, so all three must change
     * together or later fields are misread.
     */
    public void readFromParcel(Parcel in) {
        this.selected = in.readByte() != 0;
        this.categoryName = in.readString();
        this.no = in.readString();
        this.checkedAble = in.readByte() != 0;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.categoryName);
        dest.writeString(this.no);
        dest.writeByte(this.checkedAble ? (byte) 1 : (byte) 0);
    }

    public TopicCategoryBean(Parcel in) {
        this.selected = in.readByte() != 0;
        this.categoryName = in.readString();
        this.no = in.readString();
        this.checkedAble=in.readByte() != 0;
    }

    public static final Creator<TopicCategoryBean> CREATOR = new Creator<TopicCategoryBean>() {
        @Override
        public TopicCategoryBean createFromParcel(Parcel source) {
            return new TopicCategoryBean(source);
        }

        @Override
        public TopicCategoryBean[] newArray(int size) {
            return new TopicCategoryBean[size];
        }
    };
}
