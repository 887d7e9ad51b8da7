/*
 * Callback contract for a request: start, typed success, failure text, cancel, and not logged in.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

public interface ApiListener<T> {
    void onStart();
    void onSuccess(T t);
    void onFailure(String msg);
    void onCancel();
    void onNotLogin();
}
