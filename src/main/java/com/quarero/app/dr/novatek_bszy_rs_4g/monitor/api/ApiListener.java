/*
 * Callbacks for one request: start, success with its result, failure message, not logged in, and
 * cancellation.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

public interface ApiListener<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(String error);

    void onNotLogin(); // 未登录

    void onCancel();
}
