/*
 * Describes a plugin by its device type plus up to three partner codes (manufacturer, solution, IC
 * chip), and carries the icon URL and name to show for it. findPartnerInfo searches a partner list
 * for the best matching partner, and copyFrom then copies that partner's icon URL and name into
 * the plugin. isValid gates the search, so a plugin without a device type or without any code gets
 * no partner.
 */
package com.quarero.carnet.m.main.module.homepage.bean;

import java.util.List;

/**
 * 插件信息
 *
 */
public class PluginInfo {
    public String deviceType;
    public String manufacturerCode;
    public String solutionCode;
    public String icchipCode;
    public String iconQiNiuUrl;
    public String simpleName;

    public PluginInfo() {
    }

    /**
     * 创建插件信息
     * @param deviceType 设备类型
     * @param manufacturerCode 厂家编号
     * @param solutionCode 解决方案编号
     * @param icchipCode IC芯片编号
     */
    public PluginInfo(String deviceType, String manufacturerCode, String solutionCode, String icchipCode) {
        this.deviceType = deviceType;
        this.manufacturerCode = manufacturerCode;
        this.solutionCode = solutionCode;
        this.icchipCode = icchipCode;
    }

    /**
     * 从伙伴列表中查找插件对应的伙伴信息
     * @param partnerInfos 伙伴列表
     * @param pluginInfo 插件信息
     * @return 伙伴信息
     */
    public static PartnerInfo findPartnerInfo(List<PartnerInfo> partnerInfos, PluginInfo pluginInfo) {
        // Returns null when the list or plugin is null, when the plugin is invalid, or when no
        // entry matches.
        PartnerInfo manufacturerInfo = null, solutionInfo = null, icchipInfo = null;
        if (partnerInfos != null && pluginInfo != null && pluginInfo.isValid()) {
            for (PartnerInfo partnerInfo : partnerInfos) {
                // Entries for another device type are skipped; this reads partnerInfo.deviceType,
                // so every list entry needs it non-null.
                if (!partnerInfo.deviceType.equals(pluginInfo.deviceType)) {
                    continue;
                }
                // A switch on a String throws on a null partnerType, so entries need it set.
                // Unknown types match no case and are ignored.
                switch (partnerInfo.partnerType) {
                    case PartnerInfo.TYPE_VG_MANUFACTURER:
                        //厂家
                        if (partnerInfo.code.equals(pluginInfo.manufacturerCode)) {
                            manufacturerInfo = partnerInfo;
                        }
                        break;
                    case PartnerInfo.TYPE_SOLUTION:
                        //解决方案
                        if (partnerInfo.code.equals(pluginInfo.solutionCode)) {
                            solutionInfo = partnerInfo;
                        }
                        break;
                    case PartnerInfo.TYPE_ICCHIP:
                        //IC芯片
                        if (partnerInfo.code.equals(pluginInfo.icchipCode)) {
                            icchipInfo = partnerInfo;
                        }
                        break;
                }
                // The loop stops early once all three kinds are found. Until then, a later match
                // of the same kind replaces an earlier one.
                if (manufacturerInfo != null && solutionInfo != null && icchipInfo != null) {
                    break;
                }
            }

            //优先显示厂家图标
            if (manufacturerInfo == null) {
                // The priority is manufacturer, then solution, then IC chip. For example, with
                // only solution and IC chip matches, the solution entry is returned.
                if (solutionInfo != null) {
                    return solutionInfo;
                } else {
                    return icchipInfo;
                }
            }
            return manufacturerInfo;
        }
        return null;
    }

    /**
     * 拷贝伙伴信息
     * @param info 伙伴信息
     */
    public void copyFrom(PartnerInfo info) {
        if (info != null) {
            iconQiNiuUrl = info.iconQiNiuUrl;
            simpleName = info.simpleName;
        }
    }

    /**
     * 是否合法插件信息
     * @return 是/否
     */
    public boolean isValid() {
        // For example, device type "X" with only solutionCode set is valid, but any codes with a
        // null device type are not.
        return deviceType != null && (manufacturerCode != null || solutionCode != null || icchipCode != null);
    }
}
