/*
 * Lets a caller block until an asynchronous Retrofit call finishes. The callback side stores
 * response or errorMsg and calls signal, while await waits on a private lock. The done flag makes
 * a late await return at once.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import retrofit2.Call;

/**
 * ApiConcurrent类，实现异步到同步转换的操作支持
 */
public class ApiConcurrent<T> {
    /**
     * A zero-length array used only as the monitor.
     */
    private byte[] lock;
    private boolean done;
    private ApiListener listener;
    private Call<T> call;

    public T response;
    public String errorMsg;
    public boolean notLogin;

    public ApiConcurrent(ApiListener listener, Call<T> call){
        this.lock = new byte[0];
        this.done = false;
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
                // On interruption an error text is recorded, so isSuccessful reports false.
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
        // Success means only that no error text was recorded; response may still be null.
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

}
