/*
 * Lets one thread block until another reports that a Retrofit call is finished. await waits on a
 * private lock until signal is called. The signaled flag lets a signal sent before await still
 * release the waiter. Results are exchanged through the public response and errorMsg fields.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.api;

import retrofit2.Call;

public class ApiNewConcurrent<T> {
    private byte[] lock = new byte[0];
    /**
     * Once set, it stays true, so every later await returns at once.
     */
    private boolean signaled = false;
    private Call<T> call;
    private ApiNewListener listener;
    public T response;
    public String errorMsg;

    public ApiNewConcurrent(ApiNewListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public void await() {
        synchronized (lock) {
            if (signaled) return;
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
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

    public boolean isSuccessful() {
        // Success means only that errorMsg is null; a null response still counts as successful.
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
}
