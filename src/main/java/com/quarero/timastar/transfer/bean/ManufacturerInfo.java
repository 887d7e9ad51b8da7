/*
 * Bundles a plugin vendor's package name, device type, manufacturer, solution, chip, partner type
 * and a hide-logo flag, and moves them through Android Parcels. Instances come from the
 * all-argument constructor, from create(), which forwards to that constructor, or from setters on
 * an empty instance. The Parcel constructor rebuilds an instance from the exact field sequence
 * that writeToParcel emits, and Plugininfo nests this object inside its own parcel.
 */
package com.quarero.timastar.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 厂商信息
 */

public class ManufacturerInfo implements Parcelable {
    private String packageName;
    private String deviceType;
    private String manufacturer;
    private String solution;
    private String icchip;
    private String partnerType;
    private boolean hideLogo;

    public static ManufacturerInfo create(String packageName, String deviceType,
                                          String manufacturer, String solution, String icchip,
                                          String partnerType, boolean hideLogo) {
        return new ManufacturerInfo(packageName, deviceType, manufacturer, solution, icchip, partnerType, hideLogo);
    }

    public ManufacturerInfo(String packageName, String deviceType, String manufacturer, String solution, String icchip, String partnerType, boolean hideLogo) {
        this.packageName = packageName;
        this.deviceType = deviceType;
        this.manufacturer = manufacturer;
        this.solution = solution;
        this.icchip = icchip;
        this.partnerType = partnerType;
        this.hideLogo = hideLogo;
    }

    /**
     * Reads the six strings and then the flag in the same order writeToParcel writes them;
     * changing one side without the other puts values into the wrong fields.
     */
    protected ManufacturerInfo(Parcel in) {
        packageName = in.readString();
        deviceType = in.readString();
        manufacturer = in.readString();
        solution = in.readString();
        icchip = in.readString();
        partnerType = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 written by writeToParcel.
        hideLogo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(deviceType);
        dest.writeString(manufacturer);
        dest.writeString(solution);
        dest.writeString(icchip);
        dest.writeString(partnerType);
        // The Parcel stores the boolean as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (hideLogo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers, including Plugininfo's readParcelable, use this to rebuild instances;
     * newArray only allocates an empty array of the given size.
     */
    public static final Creator<ManufacturerInfo> CREATOR = new Creator<ManufacturerInfo>() {
        @Override
        public ManufacturerInfo createFromParcel(Parcel in) {
            return new ManufacturerInfo(in);
        }

        @Override
        public ManufacturerInfo[] newArray(int size) {
            return new ManufacturerInfo[size];
        }
    };

    /**
     * Leaves every string null and hideLogo false until setters fill them.
     */
    public ManufacturerInfo() {
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIcchip() {
        return icchip;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public String getSolution() {
        return solution;
    }

    public boolean isHideLogo() {
        return hideLogo;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setHideLogo(boolean hideLogo) {
        this.hideLogo = hideLogo;
    }

    public void setIcchip(String icchip) {
        this.icchip = icchip;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
