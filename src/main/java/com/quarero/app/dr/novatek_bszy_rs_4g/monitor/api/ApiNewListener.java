/*
 * Callbacks for a request's start, typed success, failure reply and cancellation.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

public interface ApiNewListener<T> {
    void onStart();

    void onSuccess(T response);

    void onFailure(ApiResponse.BaseResponse errorResponse);

    void onCancel();
}
