package com.quarero.lib.dr.res.devices.grain.device.beans;

import okhttp3.Call;

/**
 * A device reply: {"status":0, "value":..}. status 0 is success; the engine sets -256 for an empty
 * reply and -1000 for a network failure. value carries a command's number, e.g. 1 = recording for
 * CMD_GET_RECORD_STATUS. call is the enqueued request of an async command.
 */
public class DeviceResponse {
	public static final int TIMA_ERROR_OK = 0;

	public int status = TIMA_ERROR_OK;
	public int value;
	public transient Call call;

	public boolean isOK() {
		return status == TIMA_ERROR_OK;
	}
}
