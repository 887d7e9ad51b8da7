package com.quarero.app.main.sns.dao.api;

import com.quarero.app.main.sns.dao.api.bean.Response;

public abstract class ApiCallback2<T extends Response> {
    public void onStart(){

    }
    abstract public void onSuccess(T response, boolean isCache);
    public void onError(Response response){

    }
    public void onFinish(){

    }
}
