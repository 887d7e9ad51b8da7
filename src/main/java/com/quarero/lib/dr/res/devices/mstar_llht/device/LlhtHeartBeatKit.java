/*
 * Keeps one current background thread that calls the listener's onBeat and then sleeps for the
 * interval in milliseconds, until stopped. State is static, and start and stop are both
 * synchronized on the class. Starting always stops the previous thread first.
 */
package com.quarero.lib.dr.res.devices.mstar_llht.device;

public class LlhtHeartBeatKit {
    private static volatile Thread heartBeatThread;
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener listener) {
        // The default interval is 3000 ms.
        startHeartBeat(listener, 3000);
    }

    public synchronized static void stopHeartBeat() {
        running = false;

        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            try {
                // Waits at most 500 ms. A thread still inside onBeat finishes that beat, then
                // exits at the loop check, because running is false and the reference no longer
                // points to it.
                heartBeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartBeatThread = null;
        }
    }

    public synchronized static void startHeartBeat(final BeatListener listener, final int interval) {
        stopHeartBeat();

        running = true;

        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onBeat runs on this background thread. An interrupt only cuts the sleep short,
                // so the loop ends only when running is false or this thread was replaced.
                while (isRunning() && Thread.currentThread() == heartBeatThread) {
                    listener.onBeat();

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        heartBeatThread.start();
    }

    public interface BeatListener {
        void onBeat();
    }
}
