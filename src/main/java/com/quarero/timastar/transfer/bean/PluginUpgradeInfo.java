/*
 * Carries the seven strings that describe a plugin for upgrade handling: package, version, partner
 * type, custom code, solution provider, manufacturer and chip. Instances come from the
 * constructor, from create() or from setters. The object crosses process boundaries as a
 * Parcelable whose read and write sides follow one fixed field order, and Plugininfo embeds it
 * through writeParcelable.
 */
package com.quarero.timastar.transfer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginUpgradeInfo implements Parcelable {
    private String pkg;
    private String version;
    private String partnerType;
    private String customCode;
    private String solutionProvider;
    private String manufacturer;
    private String icChip;

    /**
     * Static factory that passes its arguments unchanged, in the same order, to the public
     * constructor.
     */
    public static PluginUpgradeInfo create(String pkg,
                                           String version,
                                           String partnerType,
                                           String customCode,
                                           String solutionProvider,
                                           String manufacturer,
                                           String icChip) {
        return new PluginUpgradeInfo(pkg, version, partnerType, customCode, solutionProvider, manufacturer, icChip);
    }

    public PluginUpgradeInfo(String pkg, String version, String partnerType, String customCode, String solutionProvider, String manufacturer, String icChip) {
        this.pkg = pkg;
        this.version = version;
        this.partnerType = partnerType;
        this.customCode = customCode;
        this.solutionProvider = solutionProvider;
        this.manufacturer = manufacturer;
        this.icChip = icChip;
    }

    /**
     * Reads the strings in the same sequence writeToParcel writes them; because all seven are
     * strings, a mismatch raises no error but silently swaps values, for example putting the
     * version into pkg.
     */
    protected PluginUpgradeInfo(Parcel in) {
        pkg = in.readString();
        version = in.readString();
        partnerType = in.readString();
        customCode = in.readString();
        solutionProvider = in.readString();
        manufacturer = in.readString();
        icChip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here and read back as null.
        dest.writeString(pkg);
        dest.writeString(version);
        dest.writeString(partnerType);
        dest.writeString(customCode);
        dest.writeString(solutionProvider);
        dest.writeString(manufacturer);
        dest.writeString(icChip);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginUpgradeInfo> CREATOR = new Creator<PluginUpgradeInfo>() {
        @Override
        public PluginUpgradeInfo createFromParcel(Parcel in) {
            return new PluginUpgradeInfo(in);
        }

        @Override
        public PluginUpgradeInfo[] newArray(int size) {
            return new PluginUpgradeInfo[size];
        }
    };

    /**
     * Creates an empty instance with every field null, to be filled through setters.
     */
    public PluginUpgradeInfo() {
    }

    public String getCustomCode() {
        return customCode;
    }

    public String getIcChip() {
        return icChip;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public String getPkg() {
        return pkg;
    }

    public String getSolutionProvider() {
        return solutionProvider;
    }

    public String getVersion() {
        return version;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public void setIcChip(String icChip) {
        this.icChip = icChip;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSolutionProvider(String solutionProvider) {
        this.solutionProvider = solutionProvider;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
