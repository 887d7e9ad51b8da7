/*
 * Describes a partner by code, deviceType and partnerType, plus an icon URL and a short name.
 * partnerType is meant to hold one of the three TYPE constants, but nothing here enforces that.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class PartnerInfo {
    public static final String TYPE_VG_MANUFACTURER = "VG_MANUFACTURER";
    public static final String TYPE_ICCHIP = "ICCHIP";
    public static final String TYPE_SOLUTION = "SOLUTION_COMPANY";

    public String code;
    public String deviceType;
    public String partnerType;
    public String iconQiNiuUrl;
    public String simpleName;

    /**
     * Matches on code, deviceType and partnerType only, so iconQiNiuUrl and simpleName never
     * affect the result. A null or non-PartnerInfo argument fails instanceof and returns false. A
     * null field on the other side also returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PartnerInfo)) {
            return false;
        }

        PartnerInfo partnerInfo = (PartnerInfo) obj;
        // an entry with any key field missing never matches
        if (this.code == null || this.deviceType == null || this.partnerType == null) {
            return false;
        }
        return this.code.equals(partnerInfo.code) &&
                this.deviceType.equals(partnerInfo.deviceType) &&
                this.partnerType.equals(partnerInfo.partnerType);
    }
}
