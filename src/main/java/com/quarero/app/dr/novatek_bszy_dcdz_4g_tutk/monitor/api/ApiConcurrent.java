/*
 * Lets a thread block until an asynchronous Retrofit call reports back. The callback code stores
 * response or errorMsg and then calls signal, and await returns once that has happened, even if
 * signal came first.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import retrofit2.Call;

/**
 * 异步请求的同步等待
 */
public class ApiConcurrent<T> {
    private byte[] lock = new byte[0];
    private Call<T> call;
    /**
     * Set under the lock by signal, so an await that starts after the signal returns at once
     * instead of waiting.
     */
    private boolean signaled = false;

    public T response;
    public String errorMsg;
    public boolean notLogin;

    private ApiListener listener;

    public ApiConcurrent(ApiListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    /**
     * Success simply means no error message was recorded, so it is only meaningful once the signal
     * has arrived.
     */
    public boolean isSuccessful() {
        return errorMsg == null;
    }

    public void await() {
        synchronized (lock) {
            if (signaled) {
                return;
            }
            try {
                // An interrupt ends the wait early and, if no signal came, records an error.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                if (!signaled && errorMsg == null) {
                    errorMsg = e.toString();
                }
            }
        }
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    /**
     * Cancels the underlying call and then calls the listener's onCancel, both while holding the
     * lock.
     */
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
}
