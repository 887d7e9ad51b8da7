/*
 * Turns a semicolon-separated list of device file paths into MediaFile entries. parse is
 * overridden entirely, so the base status markers, variable map and cusParseX are not used here.
 * Each entry gets its name and a display time taken from the file name. It also gets download and
 * thumbnail URLs built from the device IP that DrHelper reports.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import android.text.TextUtils;

import com.quarero.lib.dr.res.devices.hisilicon.device.MediaFoldersKit;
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
     * Used on the file-name prefix before the last underscore. The compact form is tried first,
     * then the underscore form, and displayDateFormat renders whichever succeeds.
     */
    private static DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
    private static DateFormat underscoreDateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.getDefault());
    private static DateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public List<MediaFile> list;

    @Override
    public void parse(String resp) {

        // An error reply leaves list untouched, which is null on a new object. status must
        // therefore be checked before list is read.
        if (resp.startsWith("SvrFuncResult=")) {
            status = TIMA_ERROR_FAIL;
            return;
        }
        status = TIMA_ERROR_OK;

        String[] paths = resp.split(";");

        list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                // Blank pieces, such as whitespace after the last ; or an empty piece between two
                // ;, are skipped. Other entries keep any surrounding whitespace in path.
                if (!TextUtils.isEmpty(path.trim())) {
                    MediaFile item = new MediaFile();
                    item.path = path;
                    // camId is parsed only in multi-camera mode; otherwise it stays at -1.
                    if (DrHelper.get().isMultiCam()) {
                        item.camId = MediaFoldersKit.parseCamId(path);
                    }
                    String fileName = FilenameUtils.getName(path);
                    boolean isImage = fileName.toLowerCase().endsWith(".jpg");
                    item.name = fileName;
                    try {
                        // For a name like yyyyMMddHHmm_NNN.MP4, the part before the last
                        // underscore is the timestamp. A name with no underscore makes
                        // substring(0, -1) throw. Either that or a prefix neither format accepts
                        // ends in "n/a".
                        String rawTime = item.name.substring(0, item.name.lastIndexOf("_"));
                        Date date;
                        try {
                            date = compactDateFormat.parse(rawTime);
                        } catch (Exception e) {
                            date = underscoreDateFormat.parse(rawTime);
                        }
                        item.time = displayDateFormat.format(date);
                    } catch (ParseException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        item.time = "n/a";
                    }
                    item.url = "http://" + DrHelper.get().deviceIP() + "/" + path;
                    // Replaces the upper-case extension anywhere in the path; for example,
                    // DIR/A_1.MP4 gives DIR/A_1.THM. Which extension is replaced depends on the
                    // .jpg test above.
                    String thumb = path.replace(isImage ? ".JPG" : ".MP4", ".THM");
                    item.thumb = "http://" + DrHelper.get().deviceIP() + "/" + thumb;
                    list.add(item);
                }
            }
        }
    }
}
