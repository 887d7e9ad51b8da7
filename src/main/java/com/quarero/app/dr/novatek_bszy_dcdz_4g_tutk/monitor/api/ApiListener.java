/*
 * Callback set for one request: start, success with the result, failure as a message, cancel, and
 * not logged in.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

public interface ApiListener<T> {
    void onStart();

    void onSuccess(T t);

    void onFailure(String error_info);

    void onCancel();

    /**
     * 处理未登录的情况
     */
    void onNotLogin();
}
