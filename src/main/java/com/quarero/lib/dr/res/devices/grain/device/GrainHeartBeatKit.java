package com.quarero.lib.dr.res.devices.grain.device;

public class GrainHeartBeatKit {

	private static volatile boolean running = false;
	private static volatile Thread heartBeatThread;

	public static void startHeartBeat(BeatListener listener){
		startHeartBeat(listener,10000);
	}

	/**
	 * Stops any previous thread first, so at most one beat thread runs.
	 */
	synchronized
	public static void startHeartBeat(final BeatListener listener,final int intervalMills){
		stopHeartBeat();

		running = true;
		heartBeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int intervalMillsT = intervalMills;
				// The first beat fires at once, then one per interval. An interrupt only cuts the
				// sleep short, and the loop re-checks running and that this thread was not replaced.
				while(running && Thread.currentThread() == heartBeatThread){
					listener.onBeat();
					try {
						Thread.sleep(intervalMillsT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		heartBeatThread.start();
	}

	synchronized
	public static void stopHeartBeat(){
		running = false;
		if(heartBeatThread != null){
			heartBeatThread.interrupt();
			try {
				// Waits at most 500 ms, so a slow onBeat can outlive this call.
				heartBeatThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			heartBeatThread = null;
		}
	}

	public interface BeatListener{
		void onBeat();
	}

}
