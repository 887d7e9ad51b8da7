/*
 * Replaces the base XML parsing with Gson. The reply is JSON holding result plus prevideo and
 * preimage lists, decoded into a temporary instance whose fields are then copied over. Each list
 * entry turns itself into a MediaItem. Its URL is built from DeviceKit's HTTP prefix, a folder
 * chosen by type and the file name, and its time comes from a timestamp-shaped file name.
 */
package com.quarero.app.dr.goke.device.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.app.dr.goke.device.DeviceKit;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class GetFileResponsen extends DeviceResponse {

	public List<Prevideo> prevideo;
	public List<Preimage> preimage;

	@Override public void parse(String raw) {
		this.raw = raw;

		Gson gson = new GsonBuilder().create();
		GetFileResponsen temp = gson.fromJson(raw, GetFileResponsen.class);

		// Gson returns null for empty input, so the fields then keep their earlier values.
		if (temp != null) {
			this.result = temp.result;
			this.prevideo = temp.prevideo;
			this.preimage = temp.preimage;
		}
	}

	public static class Preimage {
		public String imageid;
		public String imagetitle;
		public String imagename;
		public long filesize;
		public int imagestatus;

		public MediaItem toMediaItem(int type) {
			MediaItem item = new MediaItem();
			item.remotePath = imagename;
			item.name = imagename;
			String mediaDir = getDirPath(type);
			item.url = DeviceKit.getHttpPrefix() + mediaDir + imagename;
			item.size = filesize;
			item.time = parseTimeFromName(imagename);
			item.thumbnail = null;
			return item;
		}
	}

	public static class Prevideo {
		public String videoid;
		public String videotitle;
		public String videoname;
		public long videoduration;
		public long filesize;
		public int videostatus;

		public MediaItem toMediaItem(int type) {
			MediaItem item = new MediaItem();
			item.remotePath = videoname;
			item.name = videoname;
			String mediaDir = getDirPath(type);
			item.url = DeviceKit.getHttpPrefix() + mediaDir + videoname;
			// Type 1 is the EVENT folder in getDirPath, so those items are flagged as events.
			item.isEvent = (type == 1);
			item.size = filesize;
			item.sizeStr = MediaUtils.formatFileSize(item.size);
			item.duration = MediaUtils.durationToString(videoduration);
			item.time = parseTimeFromName(videoname);
			item.thumbnail = null;
			item.camId = 8;
			return item;
		}
	}

	/**
	 * Base names are read with the pattern yyyyMMddHHmmss, year down to second, after getBaseName
	 * drops the folder and extension.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private static long parseTimeFromName(String name) {
		try {
			return dateFormat.parse(FilenameUtils.getBaseName(name)).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Types 0, 1 and 3 map to folders; any other type, including 2, gives an empty path.
	 */
	private static String getDirPath(int type) {
		switch (type) {
		case 0:
			return "/sdcard/DVR/VIDEO/";
		case 1:
			return "/sdcard/DVR/EVENT/";
		case 3:
			return "/sdcard/DVR/PIC/";
		}
		return "";
	}

	public static String getMediaDir(int type) {
		return getDirPath(type);
	}

	public static long getTimeFromName(String name) {
		return parseTimeFromName(name);
	}
}
