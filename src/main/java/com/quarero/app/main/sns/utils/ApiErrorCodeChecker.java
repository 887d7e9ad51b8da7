package com.quarero.app.main.sns.utils;

import android.content.Context;

import com.quarero.app.main.sns.dao.api.bean.Response;

/**
 * The login module's error check for the forum's Response type: a toast, or the login dialog when
 * the token is no longer valid.
 */
public class ApiErrorCodeChecker extends com.quarero.app.main.login.utils.ApiErrorCodeChecker {

    public static void check(Context context, Response response, String defaultMsg) {
        check(context, toLoginResponse(response), defaultMsg);
    }

    public static void check(Context context, Response response, String defaultMsg, ErrorHandleInterface ehi) {
        check(context, toLoginResponse(response), defaultMsg, ehi);
    }

    private static com.quarero.app.main.login.net.response.Response toLoginResponse(Response response) {
        if (response == null) {
            return null;
        }
        com.quarero.app.main.login.net.response.Response loginResponse = new com.quarero.app.main.login.net.response.Response();
        loginResponse.returnSuccess = response.returnSuccess;
        loginResponse.returnErrCode = response.returnErrCode;
        loginResponse.returnErrMsg = response.returnErrMsg;
        return loginResponse;
    }
}
