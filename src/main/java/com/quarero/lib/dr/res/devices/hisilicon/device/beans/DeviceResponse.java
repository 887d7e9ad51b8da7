/*
 * Base type for device replies. parse sets a status code from the raw text, copies every var entry
 * into map, then calls the cusParseX hook. Subclasses override that hook to move named variables
 * from map into typed fields. isOK reports whether status ended as TIMA_ERROR_OK. The constants
 * are the negative error codes and the positive recording states that status is compared against.
 */
package com.quarero.lib.dr.res.devices.hisilicon.device.beans;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class DeviceResponse {

    public int status;
    public Call call;
    public int cmd;
    public int value;

    /**
     * Filled by parseVariables during parse and never cleared here. Parsing twice into one object
     * therefore keeps earlier variables unless a later reply overwrites them.
     */
    public HashMap<String, String> map = new HashMap<>();

    /**
     * Evaluates to -256.
     */
    public static final int TIMA_ERROR_CMD_NOTFOUND = -255 - 1;

    public static final int TIMA_ERROR_OK = 0;
    public static final int TIMA_ERROR_NETWORK = -100;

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

    public static final int TIMA_RECORD_STARTED = 1;
    public static final int TIMA_RECORD_STOPPED = 2;

    public boolean isOK() {
        return status == TIMA_ERROR_OK;
    }

    public void parse(String resp) {
        // Starts as failure, so a reply that matches none of the markers below is reported as
        // TIMA_ERROR_FAIL. resp must be non-null, because contains is called on it.
        status = TIMA_ERROR_FAIL;
        if (resp.contains("Success") || resp.contains("var")) {
            status = TIMA_ERROR_OK;
        } else if (resp.contains("SvrFuncResult")) {
            // Reads the five characters at offsets 15 to 19 as the code, or fewer when the reply is
            // shorter. A non-numeric slice leaves status at TIMA_ERROR_FAIL.
            int len = 15;
            String errCode = resp.substring(Math.min(len, resp.length()), Math.min(len + 5, resp.length()));
            try {
                status = Integer.parseInt(errCode);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        // Runs for every reply, including failures, so map also holds any variables an error reply
        // carries. cusParseX runs last so that subclasses see the filled map.
        parseVariables(resp, map);
        cusParseX(resp);
    }


    private static final String varPrefix = "var ";
    private static final String valueOpen = "=\"";
    private static final String valueClose = "\";\r\n";

    // Collects each `var name="value";\r\n` entry into the map and returns how many were read
    private int parseVariables(String xmlString, Map<String, String> map) {
        int validItemCount = 0;
        if (map != null) {
            int preOffset = 0;
            int attrStart = xmlString.indexOf(varPrefix, preOffset);
            while (attrStart >= 0) {
                int valueStart = xmlString.indexOf(valueOpen, attrStart);
                int valueEnd = xmlString.indexOf(valueClose, attrStart);
                // Stops at the first entry that is missing its =" or its closing ";\r\n (indexOf
                // returns -1), or whose terminator comes before its opening quote. Any entries
                // after that point are ignored.
                if (attrStart >= valueStart || valueStart >= valueEnd) {
                    break;
                }
                // For var count="12";\r\n the name is count and the value is 12. A repeated name
                // overwrites the earlier value.
                String name = xmlString.substring(attrStart + varPrefix.length(), valueStart).trim();
                String value = xmlString.substring(valueStart + valueOpen.length(), valueEnd).trim();
                map.put(name, value);
                // Resumes after the terminator so the next search cannot match inside the value
                // just read.
                preOffset = valueEnd + valueClose.length();
                attrStart = xmlString.indexOf(varPrefix, preOffset);
                validItemCount++;
            }
        }
        return validItemCount;
    }

    /**
     * Hook that does nothing by default; it is called after map is filled.
     */
    public void cusParseX(String resp) {

    }
}
