/*
 * Callback contract for an API call's start, success, failure, missing login and cancellation.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

public interface ApiListener<T> {
	public void onSuccess(T t);
	public void onFailure(String err);
	public void onNotLogin();
	public void onCancel();
	public void onStart();
}
