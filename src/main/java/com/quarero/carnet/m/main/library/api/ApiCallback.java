/*
 * Base for API callbacks: onSuccess is required, while onFailed, onStart and onStop default to
 * doing nothing.
 */
package com.quarero.carnet.m.main.library.api;

import com.quarero.carnet.m.main.library.api.bean.Response;

public abstract class ApiCallback<T extends Response> {

    public abstract void onSuccess(T t, boolean cached);

    public void onFailed(Response response){}

    public void onStart(){}

    public void onStop(){}
}
