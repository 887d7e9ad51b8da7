/*
 * Hooks for an API call: onStart, then onSuccess or onFailed, then onStop; only onSuccess must be
 * implemented.
 */
package com.quarero.app.vt.plugin.api;

import com.quarero.app.vt.plugin.api.response.Response;

public abstract class ApiCallback<T extends Response> {

    abstract public void onSuccess(T t, boolean immediately);

    public void onStart(){}

    public void onFailed(Response errorResponse){}

    public void onStop(){}

}
