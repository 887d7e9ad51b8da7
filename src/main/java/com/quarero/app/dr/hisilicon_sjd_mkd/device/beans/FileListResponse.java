/*
 * Parses the device's semicolon-separated file list into MediaFile entries with download and
 * thumbnail URLs. A reply beginning with SvrFuncResult= counts as a failure: status becomes -1 and
 * list is not assigned. Otherwise status is 0, and each non-blank path becomes one item. The
 * item's time, event flag and camera id come from its file name.
 */
package com.quarero.app.dr.hisilicon_sjd_mkd.device.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.MediaFile;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileListResponse extends DeviceResponse {
    /**
     * File names carry their timestamp in this compact pattern; displayTimeFormat writes it back
     * out with separators.
     */
    private static DateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
    private static DateFormat displayTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public List<MediaFile> list;

    @Override
    public void parse(String input) {
        // list is not assigned on this path, so it may still be null after a failed parse.
        if (input.startsWith("SvrFuncResult=")) {
            this.status = -1;
            return;
        }
        this.status = 0;
        String[] filePathArray = input.split(";");
        list = new ArrayList<>();
        if (filePathArray == null) {
            return;
        }
        String path;
        for (int i = 0, count = filePathArray.length; i < count; i++) {
            path = filePathArray[i];
            if (TextUtils.isEmpty(path.trim())) {
                continue;
            }
            MediaFile item = new MediaFile();
            item.path = path;

            String name = FilenameUtils.getName(path);
            String baseName = FilenameUtils.getBaseName(path).toLowerCase();
            String lowName = name.toLowerCase();
            // Photo and event detection are case-insensitive prefix checks on the file name.
            boolean isPhoto = lowName.startsWith("pic");

            item.event = lowName.startsWith("sos");
            item.camId = baseName.endsWith("f") ? 8 : 6;
            item.name = name;
            try {
                // For a name shaped like a three-letter prefix, then yyyyMMdd-HHmmss, then an
                // extension, index 3 to 17 is exactly those 15 timestamp characters. A name
                // shorter than 18 characters throws IndexOutOfBounds, and an unparsable one throws
                // ParseException; both leave the time as "n/a".
                String downloadTimeString = name.substring(3, 18);
                Date date = fileNameFormat.parse(downloadTimeString);
                item.time = displayTimeFormat.format(date);
            } catch (ParseException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                item.time = "n/a";
            }
            // The URL uses the device IP at the moment of parsing plus the raw path from the
            // reply.
            item.url = "http://" + DrHelper.get().deviceIP() + "/" + path;
            // The replace matches only the uppercase .JPG or .MP4 extension, so a path with any
            // other casing keeps its original extension in thumb.
            String thumbnailPath = path.replace(isPhoto ? ".JPG" : ".MP4", ".THM");
            item.thumb = "http://" + DrHelper.get().deviceIP() + "/" + thumbnailPath;
            list.add(item);
        }
    }
}
