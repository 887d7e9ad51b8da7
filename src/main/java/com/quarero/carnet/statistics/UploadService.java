/*
 * A started Service that runs one background loop. While ActionMonitor.IS_UPLOAD_ON is set, the
 * loop asks ActionMonitor whether logs exist, triggers Upload.uploadAction if so, and sleeps
 * SLEEP_TIME×SLEEP_TIME2 ms. Each start command flags the current thread to stop and starts a new
 * one. Binding is not supported.
 */
package com.quarero.carnet.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class UploadService extends Service {
    private final String TAG = "UploadServiceTag";

    UploadThread uploadThread;

    /**
     * A multiplier of SLEEP_TIME2. The default 1×60000 gives 60 s per round, and Upload overwrites
     * it with the server's timeInterval.
     */
    public static long SLEEP_TIME = 1;
    public  static long  SLEEP_TIME2=60000;
    public UploadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (uploadThread != null) {

            // Only a flag is cleared and the thread is not interrupted, so it exits after its
            // current sleep, which can take a full interval.
            uploadThread.setRun(false);
            uploadThread = null;
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart starts the new thread at once while the old one is still sleeping, so the two
        // can briefly run side by side.
        if (uploadThread == null) {
            uploadThread = new UploadThread();
            uploadThread.start();
        } else {
            uploadThread.setRun(false);
            uploadThread = null;
            uploadThread = new UploadThread();
            uploadThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class UploadThread extends Thread {
        boolean isRun = true;

        @Override
        public void run() {
            super.run();
            while (isRun) {
                // When uploading is switched off, the loop ends at once without sleeping. Only a
                // later start command begins a new loop.
                if(!ActionMonitor.IS_UPLOAD_ON)
                {
                    isRun=false;
                    continue;
                }
                boolean exist=ActionMonitor.getInstance().logExist(UploadService.this);
                Log.d(TAG,"isRun:"+isRun+",exist:"+exist);
                if (exist) {
                    Upload.getInstance().uploadAction(UploadService.this);
                }

                try {
                    Thread.sleep(SLEEP_TIME*SLEEP_TIME2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setRun(boolean run) {
            isRun = run;
        }
    }
}
