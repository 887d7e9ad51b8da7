/*
 * Callbacks for one request's lifecycle, with failure as text and a separate not-logged-in case.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

public interface ApiListener<T> {
    void onStart();

    void onSuccess(T response);

    void onFailure(String error);

    void onCancel();

    void onNotLogin();

}
