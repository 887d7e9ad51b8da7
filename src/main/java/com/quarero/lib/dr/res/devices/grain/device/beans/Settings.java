package com.quarero.lib.dr.res.devices.grain.device.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The settings of CMD_GET_ALL_SETTINGS, each under the name it is set with (DeviceRequest.SETTING_*).
 * The voice prompt is set as "audio_on" and read here as audio_onoff.
 */
public class Settings {
	public SingleSetting video_resolution;
	public SingleSetting picture_resolution;
	public SingleSetting gsensor_sensitivity;
	public SingleSetting looping_video;
	public SingleSetting flicker_frequency;
	public SingleSetting white_balance;
	public SingleSetting exposure;
	@SerializedName("audio_on")
	public SingleSetting audio_onoff;
	public SingleSetting wdr;
	public SingleSetting auto_recording;
	public SingleSetting upsidedown;
	public SingleSetting tv;
	public SingleSetting osd_on;
	public SingleSetting network_ap;
	public SingleSetting speaker_volume;
	public SingleSetting emr_gsensor_sensitivity;
	public SingleSetting park_gsensor_sensitivity;
	public SingleSetting low_power_protect;
	public SingleSetting low_fps_rec_time;
}
