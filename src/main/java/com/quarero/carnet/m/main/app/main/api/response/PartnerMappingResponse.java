/*
 * Response with a list of MappingInfo and an eTag string. toString prints the three inherited
 * status fields first, then eTag, then the list, using the toString of each MappingInfo.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import com.quarero.carnet.m.main.app.main.function.home.bean.MappingInfo;

import java.util.List;

public class PartnerMappingResponse extends Response {
    public List<MappingInfo> partnerMappingList;
    public String eTag;

    @Override
    public String toString() {
        return "PartnerMappingResponse{" +
                "returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                ", eTag='" + eTag + '\'' +
                ", partnerMappingList=" + partnerMappingList +
                '}';
    }
}
