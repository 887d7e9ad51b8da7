/*
 * Calls a listener repeatedly on one background thread, sleeping a fixed interval between beats, 2
 * 000 ms by default. Starting always stops the previous thread first. Stopping clears the running
 * flag, interrupts the thread and waits up to 500 ms for it to end.
 */
package com.quarero.app.dr.mstar_oli.device;

public class OliHeartBeatKit {

   private static volatile Thread heartBeatThread;
   private static boolean running;
   public static boolean isRunning() {
      return running;
   }

   public static void startHeartBeat(final BeatListener listener) {
      startHeartBeat(listener, 2 * 1000);
   }

   public synchronized static void stopHeartBeat() {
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

   public synchronized static void startHeartBeat(final BeatListener listener, final int timeout) {
      stopHeartBeat();
      running = true;
      heartBeatThread = new Thread(new Runnable() {
         @Override
         public void run() {
            // The identity check makes an old thread exit even if it outlives the join and a newer
            // start has set running to true again.
            while (isRunning() && heartBeatThread == Thread.currentThread()) {
               listener.onBeat();
               try {
                  // An interrupt from stopHeartBeat ends this sleep early; the exception is only
                  // printed, and the loop condition then ends the thread.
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
