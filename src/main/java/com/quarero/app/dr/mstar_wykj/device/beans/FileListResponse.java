/*
 * Parses the device's file-list XML into MediaFile entries and keeps only files that have a format
 * element and a supported extension. Each entry gets a download URL and a thumbnail URL built from
 * DeviceKit's HTTP prefix, a size parsed from text, and a duration of -1. Each call to parse
 * replaces list with a new list.
 */
package com.quarero.app.dr.mstar_wykj.device.beans;

import com.quarero.app.dr.mstar_wykj.device.DeviceKit;
import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {
    public List<MediaFile> list;

    /**
     * Makes a case-insensitive suffix test against the listed video and photo extensions. For
     * example, "a.mp4" becomes "A.MP4", which matches ".MP4".
     */
    private boolean isSupportedMedia(String path) {
        String exts[] = {".MOV", ".TS", ".MP4", ".JPG", ".JPEG"};
        path = path.toUpperCase();
        for (String ext : exts) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parse(String xml) {
        status = 0;
        list = new ArrayList<>();
        //解析xml内容
        Document document = Jsoup.parse(xml);
        Elements fileEls = document.getElementsByTag("file");
        for (Element fileEl : fileEls) {
            String name = firstElementTextByTag(fileEl, "name");
            String size = firstElementTextByTag(fileEl, "size");
            String time = firstElementTextByTag(fileEl, "time");
            Element formatEl = firstElementByTag(fileEl, "format");
            if (formatEl == null) {
                continue;
            }
            MediaFile mediaFile = new MediaFile();
            // path keeps the full name as the device sent it, while name keeps only its last path
            // segment.
            mediaFile.path = name;
            mediaFile.url = DeviceKit.getHttpPrefix() + name;
            mediaFile.name = FilenameUtils.getName(name);
            String uprName = mediaFile.name.toUpperCase();
            if (!isSupportedMedia(uprName)) {
                continue;
            }
            // For videos, if the URL contains "SD", every occurrence is replaced with "thumb";
            // otherwise "/thumb" is placed between the prefix and the name. Photos use their own
            // URL as the thumbnail.
            if (uprName.endsWith(".MOV") || uprName.endsWith(".TS")) {
                if (mediaFile.url.contains("SD")) {
                    mediaFile.thumb = mediaFile.url.replace("SD", "thumb");
                } else {
                    mediaFile.thumb = DeviceKit.getHttpPrefix() + "/thumb" + name;
                }
            } else if (uprName.endsWith(".JPG") || uprName.endsWith(".JPEG")) {
                mediaFile.thumb = mediaFile.url;
            }
            // A missing or non-numeric size makes parseInt throw. The size then falls back to 0
            // and the file is still kept.
            try {
                mediaFile.size = Integer.parseInt(size);
            } catch (Exception e) {
                mediaFile.size = 0L;
                e.printStackTrace();
            }
            mediaFile.time = time;
            mediaFile.duration = -1;
            list.add(mediaFile);
        }
    }
}
