/*
 * Same lifecycle callbacks, but failure delivers a BaseResponse, the type ApiErrorKit.handleError
 * accepts.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

public interface ApiNewListener<T> {
    void onStart();

    void onSuccess(T response);

    void onFailure(ApiResponse.BaseResponse errorRes);

    void onCancel();
}
