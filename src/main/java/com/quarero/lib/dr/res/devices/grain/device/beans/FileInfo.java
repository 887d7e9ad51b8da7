/*
 * Holds one entry of the device's file list and converts it into a MediaItem for the media list.
 * The download URL is built from the device IP and the file path, along with a formatted size,
 * duration, time and a derived thumbnail URL.
 */
package com.quarero.lib.dr.res.devices.grain.device.beans;

import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;

/**
 * 文件信息
 */
public class FileInfo {
	public String name;        //		"FILE170704-144100R.mp4"
	public String path;        //		"/event/FILE170704-144100R.mp4"
	public long   size;        //		29041181 单位:byte
	public String time;        //		"2017/07/04 14:41:00"
	public int    timecode;    //		12               单位:秒
	public static final  String FORMAT_DATE_1   = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DATE_3 = "yyyy/MM/dd HH:mm:ss";
	
	
	public MediaItem toMediaItem() {
		MediaItem item = new MediaItem();
		item.name = this.name;
		item.remotePath = this.path;
		item.url = "http://" + DrHelper.get().deviceIP() + this.path;
		item.size = size;
		item.sizeStr = MediaUtils.formatFileSize(this.size);
		// timecode is in seconds, and 0 leaves duration null. For example, 12 is passed on as
		// 12000 ms.
		if (this.timecode != 0) {
			item.duration = MediaUtils.durationToString(this.timecode * 1000);
		} else {
			item.duration = null;
		}

		// Overwrites this.time itself, rewriting the slash pattern FORMAT_DATE_3 into the dash
		// pattern FORMAT_DATE_1 before parsing.
		this.time = TimaUtil.formatDateString(this.time, FORMAT_DATE_3, FORMAT_DATE_1);

		item.time = MediaUtils.parseStringTime(this.time);
		// Only ".mp4" is replaced, so for a ".ts" file the thumbnail equals the file URL.
		item.thumbnail = item.url.replace(".mp4", ".jpg");
		return item;
	}

}
