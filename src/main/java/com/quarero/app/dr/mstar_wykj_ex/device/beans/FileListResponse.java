/*
 * Builds a fresh list of MediaFile entries from the device's XML file listing on each parse call.
 * For every file element it reads the name, size, time and format children, and derives the URL,
 * thumbnail, size and duration.
 */
package com.quarero.app.dr.mstar_wykj_ex.device.beans;

import com.quarero.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.mstar.device.beans.MediaFile;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FileListResponse extends DeviceResponse {
    public List<MediaFile> list;

    @Override
    public void parse(String content) {
        status = 0;

        list = new ArrayList<>();

        Document doc = Jsoup.parse(content);
        ArrayList<Element> files = doc.getElementsByTag("file");

        for (Element el : files) {
            String path = firstElementTextByTag(el, "name");
            String size = firstElementTextByTag(el, "size");
            String time = firstElementTextByTag(el, "time");
            Element elFormat = firstElementByTag(el, "format");
            // A file with no format child is skipped entirely.
            if (elFormat != null) {
                String duration = elFormat.attr("time");
                String media_time = elFormat.text();

                MediaFile file = new MediaFile();
                file.path = path;
                file.url = "http://" + DrHelper.get().deviceIP() + path;
                file.name = FilenameUtils.getName(path);
                String pathUpper = file.name.toUpperCase();
                if (pathUpper.endsWith(".MOV")) {
                    // SD1 is replaced before SD, because the other order would turn SD1 into
                    // thumb1. For example, .../SD/Normal/a.MOV becomes .../thumb/Normal/a.MOV.
                    file.thumb = file.url.replace("SD1", "thumb").replace("SD", "thumb");
                } else if (pathUpper.endsWith(".JPG")
                        || pathUpper.endsWith(".JPEG")) {
                    file.thumb = file.url;
                }
                try {
                    // Sizes that are empty, non-numeric or above 2147483647 end up as 0.
                    file.size = Integer.parseInt(size);
                } catch (Exception e) {
                    file.size = 0;
                    e.printStackTrace();
                }
                file.time = time;
                try {
                    // The fraction is dropped, so 59.9 becomes 59. A missing or unparsable time
                    // attribute gives -1.
                    file.duration = (int) Float.parseFloat(duration);
                } catch (Exception e) {
                    file.duration = -1;
                }
                list.add(file);
            }
        }
    }
}
