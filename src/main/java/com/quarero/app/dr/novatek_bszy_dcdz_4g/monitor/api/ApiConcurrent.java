/*
 * Tracks one asynchronous call. It lets a thread block in await until signal marks the call
 * finished, and counts the call as successful only while no error message has been recorded.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api;

import retrofit2.Call;

public class ApiConcurrent<T> {
    private ApiListener listener;
    private Call<T> call;
    public T response;
    public String errorMsg;
    public boolean notLogin;

    public ApiConcurrent(ApiListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public boolean isSuccessful() {
        return errorMsg == null;
    }

    private byte[] lock = new byte[0];
    /**
     * Because this flag is set under the lock, a signal that comes before await makes await return
     * at once instead of waiting forever.
     */
    private boolean signaled = false;

    public void await() {
        synchronized (lock) {
            if (signaled)
                return;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and, if no signal came, records an error.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                if (!signaled && errorMsg == null) {
                    errorMsg = e.toString();
                }
            }
        }
    }

    /**
     * notify wakes just one thread waiting in await.
     */
    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    /**
     * This cancels the network call and tells the listener, but it does not set signaled itself.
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
