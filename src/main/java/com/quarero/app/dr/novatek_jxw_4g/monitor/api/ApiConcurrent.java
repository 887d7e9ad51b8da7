/*
 * Pairs a Retrofit call with a listener and lets one thread block in await() until another calls
 * signal(). The done flag makes an await() that starts after signal() return at once. Success
 * means errorMsg is still null, so the code that finishes the call must set errorMsg on any
 * failure before signalling.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import retrofit2.Call;

/**
 * HTTP api
 */

public class ApiConcurrent<T> {

    public boolean notLogin;
    public String errorMsg;
    public T response;
    private byte[] lock = new byte[0];
    private boolean done = false;
    private ApiListener listener;
    private Call<T> call;

    public ApiConcurrent(ApiListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public void await() {
        synchronized (lock) {
            if (done) {
                return;
            }
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                // An interrupt that arrives before completion is recorded as the error, so
                // isSuccessful() then reports false. An existing errorMsg is kept.
                if (!done && errorMsg == null) {
                    errorMsg = e.toString();
                }
            }
        }
    }

    public void cancel() {
        synchronized (lock) {
            call.cancel();
            listener.onCancel();
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return call.isCanceled();
        }
    }

    public boolean isNotLogin() {
        return notLogin;
    }

    public boolean isSuccessful() {
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }
}
