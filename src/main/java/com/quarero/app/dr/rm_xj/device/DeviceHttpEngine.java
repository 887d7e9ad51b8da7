/*
 * Sends HTTP GET requests to the device one at a time through a shared static queue drained by a
 * single worker thread. doSyncRequest wraps a URL object, response holder and listener into a
 * RequestObj and appends it, and the RunThread takes entries in FIFO order for performRequest.
 * start must run before any request is accepted, and stop wakes the worker, fails what is still
 * queued and waits for the thread. Failure codes are -1 for a full queue, -3 for a stopped engine
 * and -4 for HTTP errors or exceptions.
 */
package com.quarero.app.dr.rm_xj.device;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.rm_xj.device.beans.TimaResponse;
import com.quarero.lib.dr.res.utils.OKHttpUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Queues HTTP requests to the device and runs them one by one on a worker thread.
 */

public class DeviceHttpEngine {
    private static final String TAG = "DeviceHttpEngin";
    public static boolean isRunning;
    public static final int MAX_COMMAND_LIST_SIZE = 10;
    /**
     * True only while stop is running, so new requests fail with -3 and start does not set
     * isRunning again mid-shutdown.
     */
    public static boolean isGoingToDie;
    /**
     * Its own monitor guards taking and adding, and is also the object the worker waits on.
     */
    private static final List<RequestObj> requestQueue = new ArrayList<>();
    private static RunThread runThread = null;


    public static List getRequestQueue() {
        return requestQueue;
    }


    public static class RequestObj {
        public Object requestObj;
        public ICallbackListener listener;
        public TimaResponse responseObj;
    }


    /**
     * Runs on the worker thread, so listeners are called there. The URL is requestObj's toString,
     * and any exception, such as a null holder or body, becomes onFailure(-4).
     */
    private static void performRequest(RequestObj requestObj) {
        try {
            LogUtils.i(TAG, "[OkHttp request]: " + requestObj.requestObj.toString());
            Response response = OKHttpUtil.execute(new Request.Builder().url(requestObj.requestObj.toString()).build());
            if (!response.isSuccessful()) {
                requestObj.listener.onFailure(-4, "-- OKHttp onFailure()..." + response.code());
            } else {

                requestObj.responseObj.rawString = response.body().string();
                LogUtils.i(TAG, "[OkHttp response]: " + requestObj.responseObj.rawString);

                requestObj.listener.onSuccess(requestObj.responseObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestObj.listener.onFailure(-4, "-- OKHttp Exception()...");


        }
    }


    public static class RunThread extends Thread {

        public static void submitTo(RunThread thread, RequestObj item) {
            thread.enqueueRequest(item);
        }

        @Nullable
        private RequestObj takeRequest() throws InterruptedException {
            RequestObj request = null;
            synchronized (getRequestQueue()) {
                while (isRunning) {
                    if (getRequestQueue().size() == 0) {
                        getRequestQueue().wait();
                    } else {
                        request = (RequestObj) getRequestQueue().remove(0);
                        return request;
                    }
                }

                // Engine is stopping: fail everything still queued
                for (final RequestObj obj : (List<RequestObj>) getRequestQueue()) {
                    obj.listener.onFailure(-3, "-- HttpEngine is going to exit - final Loop");
                }
                getRequestQueue().clear();
            }
            return request;
        }


        private void enqueueRequest(RequestObj item) {
            synchronized (getRequestQueue()) {
                getRequestQueue().add(item);
                getRequestQueue().notifyAll();
            }
        }


        @Override
        public void run() {
            // A null from takeRequest means shutdown; the loop then sees isRunning false and the
            // thread ends.
            while (isRunning) {
                try {
                    RequestObj requestObj = takeRequest();
                    if (requestObj != null) {
                        dispatchRequest(requestObj);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void dispatchRequest(RequestObj requestObj) {
        performRequest(requestObj);
    }

    /**
     * Returns right after queueing; the listener runs later on the worker thread, or at once with
     * -1 or -3 when the request is rejected.
     */
    public static void doSyncRequest(final Object requestObj, final TimaResponse timaResponse, final ICallbackListener listener) {
        RequestObj currentRequest = new RequestObj();
        currentRequest.listener = listener;
        currentRequest.requestObj = requestObj;
        currentRequest.responseObj = timaResponse;
        // The test is strictly greater, so a request is still accepted at size 10 and up to 11 can
        // wait.
        if (requestQueue.size() > MAX_COMMAND_LIST_SIZE) {

            currentRequest.listener.onFailure(-1, "-- System busy now.");
            return;
        }
        if (isGoingToDie) {
            currentRequest.listener.onFailure(-3, "-- HttpEngine is going to exit!");
            return;
        }
        // Before start(), runThread is null, so the request is failed at once.
        if (runThread != null) {
            RunThread.submitTo(runThread, currentRequest);
        } else {
            currentRequest.listener.onFailure(-3, "-- HttpEngine is not running!");
        }
    }


    public static void start() {
        LogUtils.d("HttpEngine", "start...");
        if (!isGoingToDie) {
            isRunning = true;
        }
        // The worker is created only once; calling start again while it exists just sets
        // isRunning.
        if (runThread == null) {
            runThread = new RunThread();
            runThread.start();
        }
    }

    public static void stop() {
        LogUtils.d("HttpEngine", "stop...");
        // Cleared before notifyAll so the woken worker leaves its wait loop and fails the queue.
        isRunning = false;
        isGoingToDie = true;

        synchronized (requestQueue) {
            requestQueue.notifyAll();
        }

        if (runThread != null) {
            try {
                LogUtils.d("HttpEngine", "uninit, enter join");
                // Waits at most 3000 ms; runThread is reset either way so a later start builds a
                // fresh thread.
                runThread.join(3000);
                LogUtils.d("HttpEngine", "uninit, exit join");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runThread = null;
        }
        // Reset last so that start can set isRunning again once this returns.
        isGoingToDie = false;
        LogUtils.d("HttpEngine", "uninit end...");
    }
}
