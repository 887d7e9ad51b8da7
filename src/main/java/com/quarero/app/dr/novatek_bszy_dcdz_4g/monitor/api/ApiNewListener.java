/*
 * Callback contract for a call whose failure carries the server's BaseResponse, not text.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

public interface ApiNewListener<T> {

    public void onSuccess(T t);

    public void onFailure(ApiResponse.BaseResponse rs);

    public void onCancel();

    public void onStart();

}
