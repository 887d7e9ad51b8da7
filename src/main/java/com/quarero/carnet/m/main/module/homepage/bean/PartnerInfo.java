/*
 * Holds one partner record from the partner list reply (icon URL, short name, code, device type
 * and partner type), along with the three partner type values that PluginInfo.findPartnerInfo
 * switches on.
 */
package com.quarero.carnet.m.main.module.homepage.bean;

/**
 * 伙伴信息
 *
 */
public class PartnerInfo {
    /**
     * 伙伴类型：VG厂家
     */
    public static final String TYPE_VG_MANUFACTURER = "VG_MANUFACTURER";
    /**
     * 伙伴类型：解决方案
     */
    public static final String TYPE_SOLUTION = "SOLUTION_COMPANY";
    /**
     * 伙伴类型：IC芯片
     */
    public static final String TYPE_ICCHIP = "ICCHIP";

    /**
     * 七牛图标Url
     */
    public String iconQiNiuUrl;

    /**
     * 伙伴名称
     */
    public String simpleName;

    /**
     * 伙伴编号
     */
    public String code;

    /**
     * 设备类型
     */
    public String deviceType;

    /**
     * 伙伴类型
     */
    public String partnerType;

    @Override
    public boolean equals(Object o) {
        // Two records are equal only when code, deviceType and partnerType all match; if any of
        // these three is null on this object, equals returns false, even when the object is
        // compared with itself.
        return o instanceof PartnerInfo && code != null && deviceType != null && partnerType != null
                && code.equals(((PartnerInfo) o).code)
                && deviceType.equals(((PartnerInfo) o).deviceType)
                && partnerType.equals(((PartnerInfo) o).partnerType);
    }
}
