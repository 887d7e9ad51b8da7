package com.quarero.carnet.m.main.sns.dao.api;

import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

/**
 * What ApiClient tells of a request: onStart, then onSuccess (the reply says returnSuccess) or
 * onFailed (the reply's error, or a network failure with no code), then onFinish. onFailed
 * goes on to onFailure and that to onError, so a screen overrides whichever one it names.
 */
public abstract class ApiCallback<T extends Response> {

    public void onStart() {
    }

    public abstract void onSuccess(T response, boolean fromCache);

    public void onFailed(Response response) {
        onFailure(response);
    }

    public void onFailure(Response response) {
        onError(response);
    }

    public void onError(Response response) {
    }

    public void onFinish() {
    }
}
