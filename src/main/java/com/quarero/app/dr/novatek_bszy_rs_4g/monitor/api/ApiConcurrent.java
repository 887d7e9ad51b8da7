/*
 * Lets one thread wait for a request result that another thread records and then signals, and lets
 * the Retrofit call be cancelled; the signaled flag makes await return at once if signal came
 * first.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api;

import retrofit2.Call;

public class ApiConcurrent<T> {
    private ApiListener listener;
    private Call<T> call;

    /**
     * Zero-length array used only as the monitor for await, signal, cancel and isCanceled.
     */
    private byte[] lock = new byte[0];
    private boolean signaled = false;

    public T response;
    public String errorMsg;
    public boolean notLogin;

    public ApiConcurrent(ApiListener listener, Call<T> call) {
        this.listener = listener;
        this.call = call;
    }

    public void await() {
        synchronized (lock) {
            // Checked under the same lock that signal takes, so a signal sent before await is not
            // missed.
            if (signaled) return;

            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                // The interrupt flag is restored, and the exception text becomes errorMsg only if
                // no result arrived, so isSuccessful then reports false.
                if (!signaled && errorMsg == null) {
                    errorMsg = e.toString();
                }
            }
        }
    }

    public void cancel() {
        synchronized (lock) {
            call.cancel();
            // The listener is notified while the lock is held and must not be null.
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
        // Also true before any result has been recorded, so read it after await returns.
        return errorMsg == null;
    }

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }
}
