/*
 * Runs a listener's onBeat on a background thread at a fixed interval until stopped. running and
 * the thread reference are shared between callers and the worker. Starting again first stops the
 * old worker, and the identity check lets only the newest thread keep looping.
 */
package com.quarero.app.dr.ark.device;

public class ArkHeartBeatKit {
    private static volatile boolean running = false;
    private static volatile Thread thread;

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 5000);
    }

    public static synchronized void stopHeartBeat() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most 500 ms; if onBeat is still running, the old thread may outlive
                // this call, but the identity check ends its loop afterwards.
                thread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    public static synchronized void startHeartBeat(final BeatListener listener, final int interval) {
        stopHeartBeat();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onBeat runs before the sleep, so the first beat fires as soon as the thread
                // starts.
                while (isRunning() && Thread.currentThread() == thread) {
                    listener.onBeat();
                    try {
                        // The interrupt from stopHeartBeat ends this sleep early. The loop then
                        // exits because running is already false or this thread was replaced.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public interface BeatListener {
        void onBeat();
    }
}
