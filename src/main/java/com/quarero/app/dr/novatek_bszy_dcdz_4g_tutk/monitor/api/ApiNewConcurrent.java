/*
 * Lets one thread block until another reports that a Retrofit call has finished. The finishing
 * side fills response or errorMsg and then calls signal. await returns at once if signal already
 * ran, and waits on lock otherwise. cancel stops the call and notifies the listener under the same
 * lock.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api;

import retrofit2.Call;

public class ApiNewConcurrent<T> {
    private ApiNewListener listener;
    private Call<T> call;
    private byte[] lock = new byte[0];

    public T response;
    public String errorMsg;
    private boolean signaled = false;

    public ApiNewConcurrent(ApiNewListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public void await() {
        synchronized (lock) {
            if (signaled) {
                return;
            }
            try {
                // An interrupt ends the wait early: the exception is printed and await returns
                // without any signal.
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
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
}
