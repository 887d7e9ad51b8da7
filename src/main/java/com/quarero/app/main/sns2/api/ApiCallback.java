/*
 * Base callback for ApiManager requests: onStart runs before the request, then onSuccess or
 * onFailed, then onStop. By default onFailed passes the error code and message to
 * ApiErrorCodeChecker, using the app context when none was given.
 */
package com.quarero.app.main.sns2.api;

import android.content.Context;

import com.quarero.app.main.sns.utils.ApiErrorCodeChecker;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.carnet.m.main.kit.ContextForever;

public abstract class ApiCallback<T extends Response> {
    private Context mContext;

    public ApiCallback(Context context) {
        mContext = context;
    }


    public void onStart() {
    }

    public abstract void onSuccess(T t);

    public void onFailed(Response errorRs) {
        Context cxt = mContext == null ? ContextForever.get() : mContext;
        ApiErrorCodeChecker.check(cxt, errorRs.returnErrCode, errorRs.returnErrMsg);
    }

    public void onStop() {
    }

}
