/*
 * Runs one background thread that calls a listener at a fixed interval until stopped, every 10
 * seconds by default. Starting always stops any earlier thread first. The loop ends once running
 * is cleared or its thread is no longer the current beatThread.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

public class OliHeartBeatKit {

    private static volatile Thread beatThread;
    private static boolean running;

    /**
     * Interrupts the sleep, waits up to 500 ms, then clears the reference even if the thread is
     * still alive. The loop's identity check then stops that old thread.
     */
    public static synchronized void stopHeartBeat() {
        running = false;

        if (beatThread != null) {
            beatThread.interrupt();
            try {
                beatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            beatThread = null;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 10 * 1000);
    }

    public static synchronized void startHeartBeat(final BeatListener listener, final int intervalMills) {
        stopHeartBeat();

        running = true;
        beatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking the thread's identity stops an old thread even after a restart has set
                // running back to true.
                while (isRunning() && beatThread == Thread.currentThread()) {
                    listener.onBeat();
                    try {
                        Thread.sleep(intervalMills);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        beatThread.start();
    }

    public interface BeatListener {

        void onBeat();
    }
}
