/*
 * Receives request results from ApiManager, which calls onStart, then onSuccess or onFailed, then
 * onStop.
 */
package com.quarero.app.main.login.net;

import com.quarero.app.main.login.net.response.Response;

public abstract class ApiCallback<T extends Response> {

    public abstract void onSuccess(T response, boolean isFromCache);

    public void onStart() {

    }

    public void onFailed(Response response) {

    }

    public void onStop() {

    }
}
