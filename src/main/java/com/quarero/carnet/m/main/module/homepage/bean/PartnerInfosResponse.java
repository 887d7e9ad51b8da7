/*
 * Wraps the partner list reply. isSucceed accepts it only when result is "S", in any letter case,
 * and the list is non-null.
 */
package com.quarero.carnet.m.main.module.homepage.bean;

import java.util.List;

/**
 * 获取伙伴信息列表响应类
 *
 */
public class PartnerInfosResponse {
    public List<PartnerInfo> partnerInfoList;
    public String result;

    /**
     * 查询是否成功
     * @return 是否成功
     */
    public boolean isSucceed() {
        return result != null && result.equalsIgnoreCase("S") && partnerInfoList != null;
    }
}
