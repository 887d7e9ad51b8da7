/*
 * Lets one thread block in await until another thread calls signal. response and errorMsg are
 * public slots for the result, and isSuccessful treats a null errorMsg as success. The Retrofit
 * call can be cancelled or queried under the same lock, and cancel also notifies the listener.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import retrofit2.Call;

public class ApiNewConcurrent<T> {
    private byte[] lock = new byte[0];
    private boolean signaled = false;
    public T response;
    private Call<T> call;
    private ApiNewListener listener;
    public String errorMsg;

    public ApiNewConcurrent(ApiNewListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    public void await() {
        synchronized (lock) {
            if (signaled)
                return;
            try {
                // An interrupt is printed and swallowed, so await then returns even though no
                // signal arrived.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSuccessful() {
        return errorMsg == null;
    }

    public void cancel() {
        synchronized (lock) {
            call.cancel();
            listener.onCancel();
        }
    }

    public boolean isCanceled() {
        boolean cancelled = false;
        synchronized (lock) {
            cancelled = call.isCanceled();
        }
        return cancelled;
    }
}
