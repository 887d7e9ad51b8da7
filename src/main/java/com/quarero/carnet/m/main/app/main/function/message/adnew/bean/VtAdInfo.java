/*
 * Plain data holder for one ad, with public fields and lists of nested partner and province
 * records, and no logic of its own.
 */
package com.quarero.carnet.m.main.app.main.function.message.adnew.bean;

import java.util.List;

public class VtAdInfo {

    public long id;
    public boolean priority;
    public String name;
    public long duration;
    public long diaplayTimes;
    public String spreadStartTime;
    public String spreadEndTime;
    public String status;
    public String mediaType;
    public String mediaSource;
    public List<PartnerInfo> partnerSet;
    public List<ProvinceInfo> provinceSet;


    public static class PartnerInfo {
        /**
         * This id is a boxed Long, so unlike the outer primitive id it is null until it is set.
         */
        public Long id;
        public String name;
        public String code;
        public String partnerType;
        public String partnerTypeName;
    }

    public static class ProvinceInfo {
        public String nickName;
        public String fullName;
        public String shortName;
        public String spelling;
    }
}
