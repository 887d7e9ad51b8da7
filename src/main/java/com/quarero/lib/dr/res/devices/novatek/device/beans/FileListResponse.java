/*
 * Parses a file listing reply into a list of MediaFile entries, one per File tag, building each
 * entry's download and thumbnail URLs from the device IP and the file path. parse sets status to
 * OK and skips the base Cmd and Status parsing, going straight to cusParse.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.TimaUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListResponse extends DeviceResponse {

    public static final String FORMAT_DATE_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATE_2 = "yyyyMMddHHmmss";
    public static final String FORMAT_DATE_3 = "yyyy/MM/dd HH:mm:ss";
    public static final String FORMAT_DATE_4 = "yyyyMMdd_HHmmss";

    public List<MediaFile> list;

    @Override
    public void parse(String xml) {
        status = TIMA_ERROR_OK;
        Document doc = Jsoup.parse(xml);
        cusParse(doc);
    }

    @Override
    public void cusParse(Document doc) {
        try {
            Elements files = doc.getElementsByTag("File");
            // The list is created before the loop; an exception from a missing tag or bad number
            // ends the loop, keeping the entries added so far, and is only printed.
            list = new ArrayList<>();
            for (Element file : files) {
                MediaFile mf = new MediaFile();
                mf.path = file.getElementsByTag("FPATH").first().text();
                try {
                    // A missing or non-numeric ATTR leaves attrInt at 0, so the file does not
                    // count as an event.
                    mf.attrInt = Integer.parseInt(file.getElementsByTag("ATTR").first().text());
                } catch (Exception e) {
                }
                mf.name = file.getElementsByTag("NAME").first().text();
                // Backslashes become slashes and everything before the first slash is dropped, so
                // "A:\DIR\x.MP4" becomes "/DIR/x.MP4"; a path with no separator makes substring
                // throw.
                String lpath = mf.path.replaceAll("\\\\", "/");
                lpath = lpath.substring(lpath.indexOf('/'));
                mf.url = "http://" + DrHelper.get().deviceIP() + lpath;
                // The thumbnail URL is the file URL with the CMD_GET_THUMB query (4001) appended.
                mf.thumb = mf.url
                        + "?custom=1&cmd=4001";

                mf.size = Long.parseLong(file.getElementsByTag("SIZE").first().text());

                // The TIME text is passed with FORMAT_DATE_3, the slash pattern, and
                // FORMAT_DATE_1, the dash pattern.
                mf.time = TimaUtil.formatDateString(
                        TimaUtil.getFileNameNoEx(file.getElementsByTag("TIME").first().text()),
                        FORMAT_DATE_3,
                        FORMAT_DATE_1);
                list.add(mf);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
