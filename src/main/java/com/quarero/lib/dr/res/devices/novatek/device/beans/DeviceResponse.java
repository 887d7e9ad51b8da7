/*
 * Base type for parsed device replies: parse reads the first Cmd, Status and Value tags with
 * Jsoup, then calls cusParse so subclasses can read extra tags from the same document. Status
 * holds a TIMA_ERROR code, 0 for success, and isDVRNetwork checks for the network and content
 * codes.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import okhttp3.Call;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DeviceResponse {
    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_FAIL = -1;
    public static final int TIMA_ERROR_NOBUF = -2;
    public static final int TIMA_ERROR_FILE_LOCKED = -3;
    public static final int TIMA_ERROR_DELETE_FAILED = -4;
    public static final int TIMA_ERROR_MOVIE_FULL = -5;
    public static final int TIMA_ERROR_MOVIE_WR_ERROR = -6;
    public static final int TIMA_ERROR_MOVIE_SLOW = -7;
    public static final int TIMA_ERROR_BATTERY_LOW = -8;
    public static final int TIMA_ERROR_STORAGE_FULL = -9;
    public static final int TIMA_ERROR_NOFILE = -10;
    public static final int TIMA_ERROR_PAR_ERR = -11;
    public static final int TIMA_ERROR_CMD_NOTFOUND = -256;

    public static final int TIMA_ERROR_NETWORK = -1000;
    public static final int TIMA_ERROR_CONTENT = -1001;

    public static final int TIMA_ERROR_GET_SDCARD_STATUS = -2001;

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;
    
    
    public Call call;
    public int status;
    public int cmd;
    public int value;

    public DeviceResponse() {
    }

    public boolean isOK() {
        return status == TIMA_ERROR_OK;
    }

    //dvr wifi 网络连接正常
    public boolean isDVRNetwork() {
        // True for any status except the network and content codes, so a device-reported error
        // such as TIMA_ERROR_FAIL still counts as a working connection.
        return TIMA_ERROR_NETWORK != status && TIMA_ERROR_CONTENT != status;
    }

    public void parse(String xml) {
        // Status starts as the content error, so a reply without a Status tag reports
        // TIMA_ERROR_CONTENT; a non-numeric Cmd, Status or Value text makes parseInt throw.
        status = TIMA_ERROR_CONTENT;
        Document doc = Jsoup.parse(xml);
        Elements cmds = doc.getElementsByTag("Cmd");
        if (cmds != null && cmds.size() > 0) {
            cmd = Integer.parseInt(cmds.first().text());
        }
        Elements statuss = doc.getElementsByTag("Status");
        if (statuss != null && statuss.size() > 0) {
            status = Integer.parseInt(statuss.first().text());
        }
        Elements values = doc.getElementsByTag("Value");
        if (values != null && values.size() > 0) {
            value = Integer.parseInt(values.first().text());
        }
        cusParse(doc);
    }

    /**
     * Empty hook called last by parse; subclasses override it to read extra fields from the parsed
     * document.
     */
    public void cusParse(Document doc) {

    }


}
