/*
 * Holds one entry point's name, type, label, icon bytes, order and red-dot flag, and carries it
 * across Android Parcels. The Bitmap constructor and create() turn the icon into PNG bytes, so the
 * object travels as plain data rather than as a Bitmap. The Parcel constructor must read fields in
 * the same order that writeToParcel writes them.
 */
package com.quarero.timastar.transfer.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

public class EntranceInfo implements Parcelable {
    private String name;// 入口名称
    private int type; //入口类型
    private String labe; //入口action
    private byte[] icon;// 入口图标
    private int order;// 入口顺序
    private boolean reddot;//是否显示红点

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value onto the wrong field.
     */
    protected EntranceInfo(Parcel in) {
        name = in.readString();
        type = in.readInt();
        labe = in.readString();
        // A null icon is written as an absent array and comes back here as null.
        icon = in.createByteArray();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(labe);
        dest.writeByteArray(icon);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntranceInfo> CREATOR = new Creator<EntranceInfo>() {
        @Override
        public EntranceInfo createFromParcel(Parcel in) {
            return new EntranceInfo(in);
        }

        @Override
        public EntranceInfo[] newArray(int size) {
            return new EntranceInfo[size];
        }
    };

    public EntranceInfo() {
    }

    public EntranceInfo(String name, int type, String labe, Bitmap icon, int order) {
        this.name = name;
        this.type = type;
        this.labe = labe;
        this.icon = bitmap2Bytes(icon);
        this.order = order;
    }

    /**
     * Encodes the bitmap as PNG bytes, or returns null for a null bitmap; PNG is lossless, so the
     * quality value 50 does not change the output.
     */
    private byte[] bitmap2Bytes(Bitmap bm) {
        byte[] result = null;
        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
            result = baos.toByteArray();
        }
        return result;
    }

    /**
     * Static factory that only forwards its arguments, unchanged, to the Bitmap constructor.
     */
    public static EntranceInfo create(String name, int type, String labe, Bitmap icon, int order) {
        return new EntranceInfo(name, type, labe, icon, order);
    }

    public byte[] getIcon() {
        return icon;
    }

    public String getLabe() {
        return labe;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public boolean isReddot() {
        return reddot;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setLabe(String labe) {
        this.labe = labe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setReddot(boolean reddot) {
        this.reddot = reddot;
    }

    public void setType(int type) {
        this.type = type;
    }
}
