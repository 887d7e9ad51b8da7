/*
 * Turns the device's XML file listing into MediaFile entries with path, download URL, bare file
 * name, thumbnail URL, size and time. Each call to parse starts a fresh list. Only file elements
 * that contain a format child are kept, in document order.
 */
package com.quarero.app.dr.mstar_xsy.device.beans;

import com.quarero.app.dr.mstar_xsy.device.DeviceKit;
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

    @Override
    public void parse(String xmlString) {
        this.status = 0;
        list = new ArrayList<>();
        Document doc = Jsoup.parse(xmlString);
        Elements files = doc.getElementsByTag("file");
        for (Element fileEle : files) {
            String name = this.firstElementTextByTag(fileEle, "name");
            String size = this.firstElementTextByTag(fileEle, "size");
            String time = this.firstElementTextByTag(fileEle, "time");
            Element fileElement = this.firstElementByTag(fileEle, "format");
            if (fileElement != null) {
                MediaFile file = new MediaFile();
                file.path = name;
                // The URL is the HTTP prefix followed by the device path, and
                // FilenameUtils.getName keeps only the part after the last separator.
                file.url = DeviceKit.getHttpPrefix() + name;
                file.name = FilenameUtils.getName(name);
                // The upper-cased copy makes the extension checks ignore case, so "a.mov" matches
                // ".MOV".
                String tmp = file.name.toUpperCase();

                // Videos get a thumbnail URL in which every "SD" in the full URL becomes "thumb",
                // so "/SD/Normal/A.MOV" turns into "/thumb/Normal/A.MOV". Photos use their own
                // URL, and any other extension leaves thumb unset.
                if (tmp.endsWith(".MOV") || tmp.endsWith(".TS")) {
                    file.thumb = file.url.replace("SD", "thumb");
                } else if (tmp.endsWith(".JPG") || tmp.endsWith(".JPEG")) {
                    file.thumb = file.url;
                }
                try {
                    // A missing, non-numeric or out-of-int-range size falls back to 0 instead of
                    // dropping the file.
                    file.size = Integer.parseInt(size);
                } catch (Exception e) {
                    file.size = 0;
                    e.printStackTrace();
                }
                file.time = time;
                // The listing carries no duration, so it is set to -1.
                file.duration = -1;
                list.add(file);
            }
        }
    }

}
