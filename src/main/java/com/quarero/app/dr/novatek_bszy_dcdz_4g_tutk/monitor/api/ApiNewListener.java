/*
 * Like ApiListener, except that failures arrive as a BaseResponse carrying the code and message.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

public interface ApiNewListener<T> {
    void onStart();

    void onSuccess(T t);

    void onFailure(ApiResponse.BaseResponse response);

    void onCancel();
}
