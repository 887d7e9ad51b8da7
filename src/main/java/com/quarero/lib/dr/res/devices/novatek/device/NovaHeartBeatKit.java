package com.quarero.lib.dr.res.devices.novatek.device;

/**
 * Holds at most one beat thread. Starting again stops the previous thread first.
 */
public class NovaHeartBeatKit {

    public interface BeatListener{
        void onBeat();
    }

    private static volatile Thread heartBeatThread = null;
    private static volatile boolean running = false;

    public static boolean isRunning(){
        return running;
    }

    public static void startHeartBeat(BeatListener listener){
        startHeartBeat(listener,5000);
    }

    /**
     * interrupt() cuts a sleep short. join waits at most 500 ms, so if onBeat is still running,
     * this returns before it finishes.
     */
    public static synchronized void stopHeartBeat(){
        running = false;
        if(heartBeatThread != null){
            heartBeatThread.interrupt();
            try {
                heartBeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartBeatThread = null;
        }
    }
    public static synchronized void startHeartBeat(final BeatListener listener, final int intervalMillis){
        stopHeartBeat();
        running = true;
        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The first beat fires at once and then once per interval. An interrupt only ends
                // the current sleep, and the loop exits after running is cleared or this thread
                // was replaced.
                while (isRunning() && Thread.currentThread() == heartBeatThread) {
                    listener.onBeat();
                    try {
                        Thread.sleep(intervalMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        heartBeatThread.start();
    }
}
