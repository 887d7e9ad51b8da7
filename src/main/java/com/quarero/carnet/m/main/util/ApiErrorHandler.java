/*
 * Turns the forum's Response into the library's Response and hands it to the library error
 * handler, so the library decides how each error is shown. Every public entry point ends in the
 * four-argument handle. When an ErrorCallback is given, it is wrapped as the library's handler
 * interface.
 */
package com.quarero.carnet.m.main.util;

import android.content.Context;

import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

/**
 * The forum's error handling: the reply's code goes through library.api.ApiErrorHandler's table
 * (a toast, or the sign-in-again dialog; with a callback, the session codes go to it instead).
 */
public class ApiErrorHandler {

    public interface ErrorCallback {
        void onError(String code, String reason);
    }

    public static void handle(Context context, Response response, String defaultError) {
        handle(context, response, defaultError, null);
    }

    public static void handle(Context context, Response response, String defaultError, final ErrorCallback callback) {
        // A null callback passes null instead of an adapter, so the library gets no handler.
        com.quarero.carnet.m.main.library.api.ApiErrorHandler.errorCodeHandle(context, toLibrary(response), defaultError,
                callback == null ? null : new com.quarero.carnet.m.main.library.api.ApiErrorHandler.ErrorHandleInterface() {
                    @Override
                    public void errorHandle(String code, String msg) {
                        callback.onError(code, msg);
                    }
                });
    }

    /**
     * This method and handleErrorResponse do the same thing: both forward to the three-argument
     * handle.
     */
    public static void handleError(Context context, Response response, String defaultError) {
        handle(context, response, defaultError);
    }

    public static void handleErrorResponse(Context context, Response response, String defaultError) {
        handle(context, response, defaultError);
    }

    public static void handleErrorCode(Context context, String errorCode, String defaultError) {
        // A bare Response carries only the code, and its success flag and message are left unset.
        Response response = new Response();
        response.returnErrCode = errorCode;
        handle(context, response, defaultError);
    }

    private static com.quarero.carnet.m.main.library.api.bean.Response toLibrary(Response response) {
        // A null reply stays null, so the library gets null rather than an empty Response.
        if (response == null) {
            return null;
        }
        com.quarero.carnet.m.main.library.api.bean.Response res = new com.quarero.carnet.m.main.library.api.bean.Response();
        // Only the success flag, error code and error message are copied across.
        res.returnSuccess = response.returnSuccess;
        res.returnErrCode = response.returnErrCode;
        res.returnErrMsg = response.returnErrMsg;
        return res;
    }
}
