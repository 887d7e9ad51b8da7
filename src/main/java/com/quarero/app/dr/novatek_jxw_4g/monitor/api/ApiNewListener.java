/*
 * Request callbacks whose failure carries the whole BaseResponse, which ApiErrorKit.handleError
 * can consume.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

public interface ApiNewListener<T> {
    void onStart();
    void onSuccess(T t);
    void onFailure(ApiResponse.BaseResponse rs);
    void onCancel();
}
