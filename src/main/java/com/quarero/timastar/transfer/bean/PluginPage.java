/*
 * Pairs a package name with the list of entries shown inside that plugin's page. The list is
 * parcelled element by element through EntranceInfo's own parcel code.
 */
package com.quarero.timastar.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 插件入口（仅限于插件页面内部入口）
 */

public class PluginPage implements Parcelable {
    private String pkg;//包名
    private List<EntranceInfo> entranceInfos;//页面内入口集合

    protected PluginPage(Parcel in) {
        pkg = in.readString();
        // Rebuilds each element with EntranceInfo.CREATOR; a list written as null reads back as
        // null.
        entranceInfos = in.createTypedArrayList(EntranceInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg);
        // Writes the list size and then each EntranceInfo through its writeToParcel.
        dest.writeTypedList(entranceInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginPage> CREATOR = new Creator<PluginPage>() {
        @Override
        public PluginPage createFromParcel(Parcel in) {
            return new PluginPage(in);
        }

        @Override
        public PluginPage[] newArray(int size) {
            return new PluginPage[size];
        }
    };

    public PluginPage() {
    }

    public List<EntranceInfo> getEntranceInfos() {
        return entranceInfos;
    }

    public String getPkg() {
        return pkg;
    }

    public void setEntranceInfos(List<EntranceInfo> entranceInfos) {
        this.entranceInfos = entranceInfos;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
