/*
 * Declares the two-way reply of an HTTP request, one method for the response body and one for the
 * failure text.
 */
package com.quarero.carnet.base.common.http.callback;

/**
 * The reply of an HttpClient request: its body on HTTP success, else the failure's text.
 */
public interface HttpCallback {
    void onSuccess(String response);

    void OnFailure(String error);
}
