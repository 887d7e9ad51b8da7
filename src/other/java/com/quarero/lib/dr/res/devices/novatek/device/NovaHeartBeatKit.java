/*
 * Runs one background thread that calls a listener at a fixed interval until it is stopped. A new
 * start replaces any running beat. The static fields are the only shared state, and both public
 * methods are synchronized on the class.
 */
package com.quarero.lib.dr.res.devices.novatek.device;

public class NovaHeartBeatKit {

    private static volatile boolean running = false;
    private static volatile Thread heartBeatThread;

    public interface BeatListener {
        void onBeat();
    }

    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 5000);
    }

    public static synchronized void startHeartBeat(final BeatListener listener, final int interval) {
        // Any running heartbeat is stopped first, so at most one thread keeps beating.
        stopHeartBeat();
        running = true;
        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check ends an older thread that outlived stop's 500 ms join once a
                // new thread has replaced it. If onBeat throws, the thread ends for good.
                while (running && Thread.currentThread() == heartBeatThread) {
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

    public static synchronized void stopHeartBeat() {
        running = false;
        if (heartBeatThread != null) {
            // Interrupting cuts the sleep short; the caught exception sends the loop back to its
            // check, which now fails.
            heartBeatThread.interrupt();
            try {
                heartBeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartBeatThread = null;
        }
    }
}
