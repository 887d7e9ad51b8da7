/*
 * Wraps one UserVipInfo. Its toString omits the inherited returnSuccess, returnErrCode and
 * returnErrMsg fields.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import com.quarero.carnet.user.UserVipInfo;

public class GetUserVipInfoResponse extends Response{
    public UserVipInfo userVipInfo;

    @Override
    public String toString() {
        return "GetUserVipInfoResponse{" +
                "userVipInfo=" + userVipInfo +
                '}';
    }
}
