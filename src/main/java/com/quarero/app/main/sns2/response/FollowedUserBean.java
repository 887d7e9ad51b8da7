/*
 * Parcelable user summary whose Parcel constructor and writeToParcel must keep the same field
 * order. That order is id, nickName, logoUrl, vip, userIntroduce; if it changes, values land in
 * the wrong fields. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.quarero.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowedUserBean implements Parcelable {
    public long id;
    public String logoUrl;
    public String nickName;
    /**
     * Boxed so it can be null; isVIP treats null and values of 0 or less as not VIP, so 2 counts
     * as VIP and -1 does not.
     */
    public Integer vip;
    public String userIntroduce;

    public FollowedUserBean(Parcel in) {
        id = in.readLong();
        nickName = in.readString();
        logoUrl = in.readString();
        // readInt always yields a number, so a bean whose vip was null comes back with vip 0
        // rather than null; isVIP returns false in both cases.
        vip = in.readInt();
        userIntroduce = in.readString();
    }

    public boolean isVIP() {
        return vip != null && vip > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickName);
        dest.writeString(logoUrl);
        // a missing vip value is written as 0 (not VIP)
        dest.writeInt(vip == null ? 0 : vip);
        dest.writeString(userIntroduce);
    }

    public static final Creator<FollowedUserBean> CREATOR = new Creator<FollowedUserBean>() {
        @Override
        public FollowedUserBean createFromParcel(Parcel in) {
            return new FollowedUserBean(in);
        }

        @Override
        public FollowedUserBean[] newArray(int size) {
            return new FollowedUserBean[size];
        }
    };
}
