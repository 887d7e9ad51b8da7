/*
 * Builds the list of downloadable media from a device file listing parsed with jsoup. A file
 * element is kept only if it has a format child and its base name ends in an accepted media
 * extension. Each kept file gets a URL from DeviceKit's HTTP prefix, a thumbnail URL chosen by
 * type, a size and the listed time. parse starts a new list on each call and sets status to 0.
 */
package com.quarero.app.dr.mstar_xsy_lh.device.beans;

import com.quarero.app.dr.mstar_xsy_lh.device.DeviceKit;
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
     * Case-insensitive suffix test against the five accepted extensions; "a.mp4" becomes "A.MP4"
     * and matches ".MP4".
     */
    private boolean isMediaFile(String name) {
        boolean ret = false;
        name = name.toUpperCase();
        String[] fs = {".MOV", ".TS", ".MP4", ".JPG", ".JPEG"};
        for (int i = 0; i < fs.length; i++) {
            if (name.endsWith(fs[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void parse(String body) {
        status = 0;
        list = new ArrayList<>();
        Document doc = Jsoup.parse(body);
        Elements fileElements = doc.getElementsByTag("file");
        for (Element fileElement : fileElements) {
            String name = firstElementTextByTag(fileElement, "name");
            String sSize = firstElementTextByTag(fileElement, "size");
            String time = firstElementTextByTag(fileElement, "time");
            if (firstElementByTag(fileElement, "format") == null) {
                continue;
            }
            MediaFile mediaFile = new MediaFile();
            mediaFile.path = name;
            mediaFile.url = DeviceKit.getHttpPrefix() + name;
            mediaFile.name = FilenameUtils.getName(name);
            String upperCaseName = mediaFile.name.toUpperCase();
            if (!isMediaFile(upperCaseName)) {
                continue;
            }
            // For videos, String.replace swaps every "SD" in the whole URL for "thumb", so prefix
            // + "/SD/F/a.MOV" gives prefix + "/thumb/F/a.MOV"; without "SD" the path goes under
            // "/thumb". Photos use their own URL, and MP4 files get no thumbnail here.
            if (upperCaseName.endsWith(".MOV") || upperCaseName.endsWith(".TS")) {
                if(mediaFile.url.contains("SD")){
                    mediaFile.thumb = mediaFile.url.replace("SD", "thumb");
                }else{
                    mediaFile.thumb = DeviceKit.getHttpPrefix() + "/thumb" + name;
                }
            } else if (upperCaseName.endsWith(".JPG") || upperCaseName.endsWith(".JPEG")) {
                mediaFile.thumb = mediaFile.url;
            }

            // A missing, non-numeric or over-int size (above 2147483647) gives 0 instead of
            // dropping the file.
            try {
                mediaFile.size = Integer.parseInt(sSize);
            } catch (Exception e) {
                mediaFile.size = 0;
                e.printStackTrace();
            }

            mediaFile.time = time;
            mediaFile.duration = -1;
            list.add(mediaFile);
        }
    }
}
