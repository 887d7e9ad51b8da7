package com.quarero.lib.dr.res.devices.mstar.device.beans;

import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 通用响应结果包装.
 *
 * @see DeviceResponse
 */
public class FileListResponse extends DeviceResponse {
    public List<MediaFile> list;

    @Override
    public void parse(String response) {
        status = TIMA_ERROR_OK;

        list = new ArrayList<>();
        Document doc = Jsoup.parse(response);
        List<Element> nodes = doc.getElementsByTag("file");

        for (Element node : nodes) {
            String nodeName = firstElementTextByTag(node, "name");
            String nodeSize = firstElementTextByTag(node, "size");
            String nodeTime = firstElementTextByTag(node, "time");
            Element nodeFormat = firstElementByTag(node, "format");
            if (nodeFormat != null) {
                String formatDuration = nodeFormat.attr("time");
                nodeFormat.text();

                MediaFile item = new MediaFile();
                item.path = nodeName;
                item.url = "http://" + DrHelper.get().deviceIP() + nodeName;
                item.name = FilenameUtils.getName(nodeName);
                String nameUpper = item.name.toUpperCase();
                if (nameUpper.endsWith(".MOV")) {
                    item.thumb = item.url.replace("SD1", "thumb").replace("SD", "thumb");
                } else if (nameUpper.endsWith(".JPG") || nameUpper.endsWith(".JPEG")) {
                    item.thumb = item.url;
                }
                try {
                    // A missing <size> tag or a size above 2147483647 fails Integer.parseInt and
                    // falls back to 0.
                    item.size = Integer.parseInt(nodeSize);
                } catch (Exception e) {
                    item.size = 0;
                    e.printStackTrace();
                }
                item.time = nodeTime;
                try {
                    // Reads the time attribute of the format tag and truncates it toward zero, so
                    // "12.9" becomes 12. A missing or non-numeric value gives -1.
                    item.duration = (int) Float.parseFloat(formatDuration);
                } catch (Exception e) {
                    item.duration = -1;
                }
                list.add(item);
            }
        }
    }
}
