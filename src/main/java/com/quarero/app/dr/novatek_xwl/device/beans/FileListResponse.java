/*
 * Parses the device's XML file listing into MediaFile entries. Each File element gives its path,
 * attribute, name, size and time. The path becomes a download URL on the device's IP, and the time
 * is rewritten in dash-separated form. Parsing stops at the first malformed entry and keeps the
 * entries read so far.
 */
package com.quarero.app.dr.novatek_xwl.device.beans;

import com.quarero.lib.dr.res.devices.novatek.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.novatek.device.beans.MediaFile;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FileListResponse extends DeviceResponse {


    public static final String FORMAT_DATE_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_2 = "yyyyMMddHHmmss";
    public static final String FORMAT_DATE_3 = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_DATE_4 = "yyyyMMdd_HHmmss";

    public List<MediaFile> list;

    public FileListResponse() {
    }

    @Override
    public void parse(String xmlStr) {
        // status is set to 0 up front and is not changed by parse failures, which cusParse
        // swallows.
        this.status = 0;
        Document document = Jsoup.parse(xmlStr);
        cusParse(document);
    }

    @Override
    public void cusParse(Document cusDocument) {
        try {
            // Jsoup's Elements is an ArrayList of Element, so the tag search result can be
            // assigned here directly.
            ArrayList<Element> fileList = cusDocument.getElementsByTag("File");
            // A fresh list is created on each call, so reparsing replaces earlier results rather
            // than appending to them.
            list = new ArrayList<>();
            for (Element element : fileList) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.path = element.getElementsByTag("FPATH").first().text();

                // A missing or non-numeric ATTR is ignored; attrInt keeps its default and the file
                // is still kept.
                try {
                    int attr = Integer.parseInt(element.getElementsByTag("ATTR").first().text());
                    mediaFile.attrInt = attr;
                } catch (Exception e) {
                }
                mediaFile.name = element.getElementsByTag("NAME").first().text();//名字

                String fpath = mediaFile.path;
                fpath = fpath.replaceAll("\\\\", "/");
                int index = fpath.indexOf('/');
                fpath = fpath.substring(index);

                mediaFile.url = "http://" + DrHelper.get().deviceIP() + fpath;

                mediaFile.thumb = null;
                mediaFile.size = Long.parseLong(element.getElementsByTag("SIZE").first().text());

                String time = element.getElementsByTag("TIME").first().text();
                String noExTime = TimaUtil.getFileNameNoEx(time);
                // TIME is read as yyyy/MM/dd HH:mm:ss after getFileNameNoEx and stored as
                // yyyy-MM-dd HH:mm:ss.
                String formatDate = TimaUtil.formatDateString(noExTime, FORMAT_DATE_3, FORMAT_DATE_1);
                mediaFile.time = formatDate;
                list.add(mediaFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
