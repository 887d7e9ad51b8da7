/*
 * Adds a list of GoodsBean records to the page-number paging fields of PagedResponse.
 */
package com.quarero.app.main.sns2.response;

import java.util.List;

public class RecommendGoodsResponse extends PagedResponse {
    public List<GoodsBean> record;


    /**
     * Prints the records and the inherited status fields but leaves out the paging fields current,
     * pages, size and total.
     */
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
