/*
 * Lets one thread wait for a Retrofit call's outcome. Another thread stores response or errorMsg,
 * then calls signal, which sets a flag under the lock and wakes a thread blocked in await. The
 * flag lets await return at once if signal already ran. cancel cancels the call and notifies the
 * listener but does not signal, so awaiting threads are released only by signal.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api;

import retrofit2.Call;

public class ApiNewConcurrent<T> {

    public String errorMsg;

    public T response; //成功obj结果

    private ApiNewListener listener;

    private byte[] lock = new byte[0];

    private boolean signaled = false;

    private Call<T> call;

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

    /**
     * Success means that no error message was stored, so an instance with nothing set yet also
     * reports success.
     */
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
