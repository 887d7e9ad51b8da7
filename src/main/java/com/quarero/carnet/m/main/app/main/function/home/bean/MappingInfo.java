/*
 * A plain data holder for one mapping record, passed between Android components as a Parcelable
 * and sortable by touchTime. writeToParcel, readFromParcel and the Parcel constructor all use the
 * same fixed field order, which is the only format the stream has. Changing a field means changing
 * all three in step, or later fields are read with shifted values. compareTo orders records with
 * the largest touchTime first.
 */
package com.quarero.carnet.m.main.app.main.function.home.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class MappingInfo implements Comparable<MappingInfo>, Parcelable {

    public int id;

    /**
     * hidelogo is a separate string, parceled on its own and never turned into the boolean
     * hideLogo below.
     */
    public String code, deviceType, hidelogo, icChip, manufacturer, partnerName, solution;

    public String iconUrl, showName;

    public String identificationCode;

    public boolean hideLogo;

    public String md5;

    public String soUrl;

    public String pkg;

    /**
     * Sort key for compareTo. A larger value sorts earlier.
     */
    public long touchTime;

    public String wifiSsid, wifiPassword, wifiVersionTime;

    public MappingInfo() {
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either gives false and any non-empty
     * URL gives true.
     */
    public boolean hasNewSo() {
        return !TextUtils.isEmpty(soUrl);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor. It must match
     * writeToParcel exactly, because Parcel reads are positional.
     */
    public void readFromParcel(Parcel source) {
        id = source.readInt();
        code = source.readString();
        deviceType = source.readString();
        hidelogo = source.readString();
        icChip = source.readString();
        manufacturer = source.readString();
        partnerName = source.readString();
        solution = source.readString();
        iconUrl = source.readString();
        showName = source.readString();
        identificationCode = source.readString();
        // The boolean travels as one byte, and any non-zero byte reads as true.
        hideLogo = source.readByte() != 0;
        md5 = source.readString();
        soUrl = source.readString();
        pkg = source.readString();
        // This readLong pairs with the writeLong between pkg and wifiSsid. Reading it as an int
        // would misalign every field after it.
        touchTime = source.readLong();
        wifiSsid = source.readString();
        wifiPassword = source.readString();
        wifiVersionTime = source.readString();
    }

    @Override
    public String toString() {
        return "MappingInfo{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", hidelogo='" + hidelogo + '\'' +
                ", icChip='" + icChip + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", partnerName='" + partnerName + '\'' +
                ", solution='" + solution + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", showName='" + showName + '\'' +
                ", identificationCode='" + identificationCode + '\'' +
                ", hideLogo=" + hideLogo +
                ", md5='" + md5 + '\'' +
                ", pkg='" + pkg + '\'' +
                ", touchTime=" + touchTime +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", wifiVersionTime='" + wifiVersionTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that both readers follow.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(deviceType);
        dest.writeString(hidelogo);
        dest.writeString(icChip);
        dest.writeString(manufacturer);
        dest.writeString(partnerName);
        dest.writeString(solution);
        dest.writeString(iconUrl);
        dest.writeString(showName);
        dest.writeString(identificationCode);
        // Written as 1 or 0 to match the readByte() != 0 check on the reading side.
        dest.writeByte(hideLogo ? (byte) 1 : (byte) 0);
        dest.writeString(md5);
        dest.writeString(soUrl);
        dest.writeString(pkg);
        dest.writeLong(touchTime);
        dest.writeString(wifiSsid);
        dest.writeString(wifiPassword);
        dest.writeString(wifiVersionTime);
    }

    /**
     * Used by CREATOR to rebuild an instance on the receiving side.
     */
    public MappingInfo(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.deviceType = in.readString();
        this.hidelogo = in.readString();
        this.icChip = in.readString();
        this.manufacturer = in.readString();
        this.partnerName = in.readString();
        this.solution = in.readString();
        this.iconUrl = in.readString();
        this.showName = in.readString();
        this.identificationCode = in.readString();
        this.hideLogo = in.readByte() != 0;
        this.md5 = in.readString();
        this.soUrl = in.readString();
        this.pkg = in.readString();
        this.touchTime = in.readLong();
        this.wifiSsid = in.readString();
        this.wifiPassword = in.readString();
        this.wifiVersionTime = in.readString();
    }

    /**
     * The Parcelable framework needs this static CREATOR to rebuild single instances and typed
     * arrays.
     */
    public static final Creator<MappingInfo> CREATOR = new Creator<MappingInfo>() {
        @Override
        public MappingInfo createFromParcel(Parcel source) {
            return new MappingInfo(source);
        }

        @Override
        public MappingInfo[] newArray(int size) {
            return new MappingInfo[size];
        }
    };

    @Override
    public int compareTo(@NonNull MappingInfo o) {
        // The values are compared rather than subtracted, so a long difference is never cut down
        // to an int sign. For example, touchTime 200 against 100 returns -1, so the 200 record
        // sorts first.
        if (this.touchTime == o.touchTime) {
            return 0;
        }
        return this.touchTime > o.touchTime ? -1 : 1;
    }
}
