/*
 * Receives an asynchronous API call's outcome; the managers call onStart, then onSuccess or
 * onFailed, then onStop.
 */
package com.quarero.carnet.m.main.app.main.api;

import com.quarero.carnet.m.main.app.main.api.response.Response;

public abstract class ApiCallback<T extends Response> {

    public abstract void onSuccess(T response, boolean reload);


    public void onStart() {
    }

    public void onFailed(Response response) {
    }

    public void onStop() {
    }

}
