/*
 * Hooks for one API request's lifecycle; subclasses must implement onSuccess, while the other
 * hooks default to doing nothing.
 */
package com.quarero.app.main.sns.dao.api;

import com.quarero.app.main.sns.dao.api.bean.Response;

public abstract class ApiCallback<T extends Response> {
    public void onStart(){

    }
    abstract public void onSuccess(T response, boolean isCache);
    public void onFailed(Response response){

    }
    public void onStop(){

    }
}
