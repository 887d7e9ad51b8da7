/*
 * Lets one thread block until another reports that a Retrofit call has finished, and carries the
 * result. await returns at once once signal has run, since the signaled flag is never reset;
 * otherwise it waits on the lock until signal notifies it. Nothing in this class sets errorMsg or
 * response, and a null errorMsg counts as success.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import retrofit2.Call;

public class ApiNewConcurrent<T> {

    private ApiNewListener listener;
    public String errorMsg;
    public T response;
    private byte[] lock = new byte[0];
    private boolean signaled = false;
    private Call<T> call;

    public ApiNewConcurrent(ApiNewListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }


    /**
     * If signal runs first, the flag stops a lost wake-up. An interrupt ends the wait early and is
     * only printed.
     */
    public void await() {
        synchronized (lock) {
            if (signaled) {
                return;
            }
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
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
}
