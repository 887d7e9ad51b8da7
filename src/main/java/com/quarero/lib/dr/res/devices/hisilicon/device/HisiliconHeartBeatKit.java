/*
 * Runs a listener's onBeat on one background thread with a pause after each beat, 3000 ms by
 * default. Each start first stops the previous thread, so only the newest loop keeps running.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device;

//海思心跳
public class HisiliconHeartBeatKit {

    private static volatile Thread thread;
    private static volatile boolean running = false;

    public static void startHeartBeat(BeatListener beatListener) {
        startHeartBeat(beatListener, 3000);
    }

    public static synchronized void startHeartBeat(final BeatListener beatListener, final int mills) {
        stopHeartBeat();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check ends an old thread that outlived the 500 ms join, because
                // running is set true again for its replacement.
                while (running && Thread.currentThread() == thread) {
                    beatListener.onBeat();
                    try {
                        // The pause follows each beat, so the period is mills plus the time onBeat
                        // takes.
                        Thread.sleep(mills);
                    } catch (InterruptedException e) {
                        // An interrupt from stopHeartBeat lands here, and the loop test then ends
                        // the thread.
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    public static synchronized void stopHeartBeat() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    public interface BeatListener {
        void onBeat();
    }

}
