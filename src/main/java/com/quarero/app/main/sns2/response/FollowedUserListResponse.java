/*
 * Paged list of FollowedUserBean records; toString labels the record field "list" and adds
 * returnSuccess, returnErrCode and returnErrMsg from the superclass.
 */
package com.quarero.app.main.sns2.response;

import java.util.List;

public class FollowedUserListResponse extends PagedResponse {
    public List<FollowedUserBean> record;

    @Override
    public String toString() {
        return "FollowedUserListResponse{" +
                "list=" + record +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }
}
