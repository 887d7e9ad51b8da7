/*
 * Turns an XML file listing from the device into MediaFile entries. parse reads each file element
 * with jsoup and keeps those that have a format child and a media extension. For each kept entry
 * it builds the URL and thumbnail URL from DeviceKit's HTTP prefix. The list is replaced on every
 * parse.
 */
package com.quarero.app.dr.mstar_hy.device.beans;

import com.quarero.app.dr.mstar_hy.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {

	public List<MediaFile> list;

	/**
	 * Matching ignores case because the name is upper-cased first, e.g. clip.mp4 becomes CLIP.MP4
	 * and ends with .MP4.
	 */
	private boolean isMediaFile(String filename) {
		String[] suffixs = new String[] { ".MOV", ".TS", ".MP4", ".JPG", ".JPEG" };
		filename = filename.toUpperCase();
		for (String s : suffixs) {
			if (filename.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void parse(String xml) {
		status = 0;
		list = new ArrayList<>();
		org.jsoup.nodes.Document doc = Jsoup.parse(xml);
		Elements files = doc.getElementsByTag("file");
		for (Element file : files) {
			String fPath = firstElementTextByTag(file, "name");
			String fSize = firstElementTextByTag(file, "size");
			String fTime = firstElementTextByTag(file, "time");
			// Entries without a format child are skipped entirely.
			Element nameEle = firstElementByTag(file, "format");
			if (nameEle != null) {
				MediaFile mf = new MediaFile();
				mf.path = fPath;
				mf.url = DeviceKit.getHttpPrefix() + fPath;
				String name = FilenameUtils.getName(fPath);
				mf.name = name;
				name = name.toUpperCase();
				if (isMediaFile(name)) {
					// The thumbnail URL puts /thumb between the prefix and the path, e.g. path
					// /DCIM/a.JPG gives prefix + /thumb/DCIM/a.JPG.
					mf.thumb = DeviceKit.getHttpPrefix() + "/thumb" + fPath;
					try {
						// A non-numeric size, or one above 2147483647, throws here and is stored
						// as 0.
						int size = Integer.parseInt(fSize);
						mf.size = size;
					} catch (Exception e) {
						mf.size = 0;
						e.printStackTrace();
					}
					mf.time = fTime;
					// No duration is read from the listing, so -1 is stored.
					mf.duration = -1;
					list.add(mf);
				}
			}

		}
	}
}
