/*
 * Paged response whose public record field holds a list of shop orders; toString prints that list
 * with the inherited result fields.
 */
package com.quarero.app.main.sns2.response;

import java.util.List;

public class ShopOrdersResponse extends PagedResponse {

    public List<ShopOrderBean> record;

    @Override
    public String toString() {
        return "RecommendTopicsResponse{" +
                "list=" + record +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
