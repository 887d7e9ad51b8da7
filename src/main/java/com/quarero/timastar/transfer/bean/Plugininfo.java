/*
 * Describes one vendor plugin: its package, label, inner and new flags, a long priority, its
 * in-page entries, its upgrade settings and its vendor settings. Writing to a Parcel nests the
 * other beans: the entry list goes through EntranceInfo's parcel code, and the two settings
 * objects go through writeParcelable. The reading constructor must consume the same sequence,
 * using each class's loader to find its CREATOR.
 */
package com.quarero.timastar.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 插件信息（仅限于厂商自己插件信息）
 */

public class Plugininfo implements Parcelable {
    private String pkg;//包名
    private String labe;//名称
    private boolean isInnerplugin;//是否内置插件
    private boolean isNewPlugin;//是否新安装插件
    private long order;//优先级
    private List<EntranceInfo> entranceInfos;//页面内入口
    private PluginUpgradeInfo pluginUpgradeInfo;//插件升级相关配置
    private ManufacturerInfo manufacturerInfo;//厂商信息相关配置
    public static final Creator<Plugininfo> CREATOR = new Creator<Plugininfo>() {
        @Override
        public Plugininfo createFromParcel(Parcel in) {
            return new Plugininfo(in);
        }

        @Override
        public Plugininfo[] newArray(int size) {
            return new Plugininfo[size];
        }
    };

    protected Plugininfo(Parcel in) {
        pkg = in.readString();
        labe = in.readString();
        // Each flag takes one byte and reads as true for any nonzero value.
        isInnerplugin = in.readByte() != 0;
        isNewPlugin = in.readByte() != 0;
        // The priority is a long, so it needs readLong and writeLong; reading an int here would
        // misalign every field after it.
        order = in.readLong();
        entranceInfos = in.createTypedArrayList(EntranceInfo.CREATOR);
        // readParcelable reads the class name that writeParcelable wrote and resolves its CREATOR
        // through this class loader; a null object written earlier comes back as null.
        pluginUpgradeInfo = in.readParcelable(PluginUpgradeInfo.class.getClassLoader());
        manufacturerInfo = in.readParcelable(ManufacturerInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkg);
        dest.writeString(labe);
        dest.writeByte((byte) (isInnerplugin ? 1 : 0));
        dest.writeByte((byte) (isNewPlugin ? 1 : 0));
        dest.writeLong(order);
        dest.writeTypedList(entranceInfos);
        // writeParcelable puts each object's class name before its fields, and readParcelable uses
        // that name to choose the matching CREATOR.
        dest.writeParcelable(pluginUpgradeInfo, flags);
        dest.writeParcelable(manufacturerInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Plugininfo() {
    }

    /**
     * Stores the list and the two settings objects by reference, so later changes made through the
     * caller's references show up in this object.
     */
    public Plugininfo(String pkg, String labe, boolean isInnerplugin, boolean isNewPlugin, long order, List<EntranceInfo> entranceInfos, PluginUpgradeInfo pluginUpgradeInfo, ManufacturerInfo manufacturerInfo) {
        this.pkg = pkg;
        this.labe = labe;
        this.isInnerplugin = isInnerplugin;
        this.isNewPlugin = isNewPlugin;
        this.order = order;
        this.entranceInfos = entranceInfos;
        this.pluginUpgradeInfo = pluginUpgradeInfo;
        this.manufacturerInfo = manufacturerInfo;
    }

    public static Plugininfo create(String pkg, String labe, boolean isInnerplugin, boolean isNewPlugin, long order, List<EntranceInfo> entranceInfos, PluginUpgradeInfo pluginUpgradeInfo, ManufacturerInfo manufacturerInfo) {
        return new Plugininfo(pkg, labe, isInnerplugin, isNewPlugin, order, entranceInfos, pluginUpgradeInfo, manufacturerInfo);
    }

    public List<EntranceInfo> getEntranceInfos() {
        return entranceInfos;
    }

    public String getLabe() {
        return labe;
    }

    public ManufacturerInfo getManufacturerInfo() {
        return manufacturerInfo;
    }

    public long getOrder() {
        return order;
    }

    public String getPkg() {
        return pkg;
    }

    public PluginUpgradeInfo getPluginUpgradeInfo() {
        return pluginUpgradeInfo;
    }

    public boolean isInnerplugin() {
        return isInnerplugin;
    }

    public boolean isNewPlugin() {
        return isNewPlugin;
    }

    public void setEntranceInfos(List<EntranceInfo> entranceInfos) {
        this.entranceInfos = entranceInfos;
    }

    public void setInnerplugin(boolean innerplugin) {
        isInnerplugin = innerplugin;
    }

    public void setLabe(String labe) {
        this.labe = labe;
    }

    public void setManufacturerInfo(ManufacturerInfo manufacturerInfo) {
        this.manufacturerInfo = manufacturerInfo;
    }

    public void setNewPlugin(boolean newPlugin) {
        isNewPlugin = newPlugin;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPluginUpgradeInfo(PluginUpgradeInfo pluginUpgradeInfo) {
        this.pluginUpgradeInfo = pluginUpgradeInfo;
    }
}
