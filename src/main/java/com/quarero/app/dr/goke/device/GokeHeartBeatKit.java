/*
 * Runs a single background thread that calls BeatListener.onBeat in a loop, sleeping a fixed
 * interval between beats (10 s by default). Starting always stops the previous thread first;
 * stopping clears the running flag, interrupts the thread and waits up to 500 ms for it.
 */
package com.quarero.app.dr.goke.device;

public class GokeHeartBeatKit {
    private static volatile Thread heartBeatThread;
    private static boolean running = false;

    /**
     * 是否正常运行
     */
    public static boolean isRunning() {
        return running;
    }


    /**
     * 设置监听，执行心跳
     *
     * @param listener
     */
    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 10 * 1000);
    }

    public static synchronized void stopHeartBeat() {
        running = false;
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            try {
                heartBeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartBeatThread = null;
        }
    }

    /**
     * timeout is the number of milliseconds between beats; the first beat fires as soon as the
     * thread starts.
     */
    public static synchronized void startHeartBeat(final BeatListener listener, final int timeout) {
        stopHeartBeat();
        running = true;
        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when running is cleared or when this thread is no longer
                // heartBeatThread, so a replaced thread stops even though running is true again.
                // An interrupt during sleep is only printed before the condition is checked again.
                while (isRunning() && Thread.currentThread() == heartBeatThread) {
                    listener.onBeat();
                    try {
                        Thread.sleep(timeout);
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
