/*
 * Parses the camera's file listing with jsoup into MediaFile entries, one for each "file" element
 * whose name has a media extension. The name, size and time children fill in the path, the full
 * URL built on DeviceKit.getHttpPrefix(), a thumbnail URL, the size and the time. Each parse sets
 * status to 0 and replaces list, so entries never pile up across calls.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import com.quarero.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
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

    /**
     * 媒体文件列表
     */
    public List<MediaFile> list;

    /**
     * The suffix check ignores case: "clip.mp4" becomes "CLIP.MP4" and matches ".MP4"; names
     * ending in anything else are skipped.
     */
    private boolean isMediaFile(String name) {
        String[] mediaExtensions = new String[]{
                ".MOV", ".TS", ".MP4",
                ".JPG", ".JPEG"
        };
        name = name.toUpperCase();
        for (String ext : mediaExtensions) {
            if (name.endsWith(ext))
                return true;
        }
        return false;
    }

    @Override
    public void parse(String body) {
        status = 0;
        list = new ArrayList<>();
        Document document = Jsoup.parse(body);
        Elements elements = document.getElementsByTag("file");
        for (Element element : elements) {
            String path = firstElementTextByTag(element, "name");
            String sizeStr = firstElementTextByTag(element, "size");
            String timeStr = firstElementTextByTag(element, "time");
            MediaFile file = new MediaFile();
            file.path = path;
            file.url = DeviceKit.getHttpPrefix() + path;
            file.name = FilenameUtils.getName(path);
            if (!isMediaFile(file.name.toUpperCase()))
                continue;
            // String.replace swaps every "SD" in the URL for "thumb", so ".../SD/Movie/a.MP4"
            // becomes ".../thumb/Movie/a.MP4"; URLs without "SD" get "/thumb" put between the
            // prefix and the path.
            if (file.url.contains("SD")) {
                file.thumb = file.url.replace("SD", "thumb");
            } else {
                file.thumb = DeviceKit.getHttpPrefix() + "/thumb" + path;
            }
            try {
                // A missing or non-numeric size, or one above Integer.MAX_VALUE, falls to the
                // catch below and is stored as 0.
                file.size = Integer.parseInt(sizeStr);
            } catch (Exception e) {
                file.size = 0L;
                e.printStackTrace();
            }
            file.time = timeStr;
            // The listing carries no duration, so every entry gets -1.
            file.duration = -1;
            list.add(file);
        }
    }
}
