/*
 * Polls the device for SD card info on a background thread. Each attempt waits, stops if the
 * activity is finishing, then calls the API synchronously. A card that reports ready has its info
 * handed to the activity, which posts the screen update itself.
 */
package com.quarero.app.dr.mstar_hy.eyes.setting.activity;

import com.quarero.app.dr.mstar_hy.device.DeviceApi;
import com.quarero.app.dr.mstar_hy.device.DeviceKit;
import com.quarero.app.dr.mstar_hy.device.beans.SDCardInfoResponse;
import com.quarero.lib.dr.res.devices.mstar.device.ApiCallback;

class SdCardPollThread extends Thread {

	private final SettingsActivity activity;
	private final boolean afterFormat;
	private int retriesLeft;
	private final long retryDelayMs;

	SdCardPollThread(SettingsActivity activity, boolean afterFormat) {
		this.activity = activity;
		this.afterFormat = afterFormat;
		// After a format there are three attempts two seconds apart, which gives the card time to
		// become ready; otherwise there is one attempt after 100 ms.
		this.retriesLeft = afterFormat ? 3 : 1;
		this.retryDelayMs= afterFormat ? 2000 : 100 ;
	}

	@Override
	public void run() {
		for (; ; ) {
			// The check uses post-decrement, so with 3 retries it sees 3, 2 and 1 and passes, then
			// sees 0 and breaks, giving exactly three attempts.
			if (retriesLeft-- < 1) {
				break;
			}
			try {
				Thread.sleep(retryDelayMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (activity.isFinishing()) {
				break;
			}
			SDCardInfoResponse sdCardInfo = DeviceApi.getSDCardInfo(ApiCallback.sync(SDCardInfoResponse.class));
			if (sdCardInfo.isOK() && DeviceKit.isSDCardReady(sdCardInfo.status)) {
				activity.onSdCardInfo(sdCardInfo);
				break;
			}
		}
	}
}
