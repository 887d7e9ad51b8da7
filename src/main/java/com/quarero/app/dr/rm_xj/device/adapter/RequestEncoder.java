/*
 * Builds device command strings: the command name followed directly by its JSON parameters, such
 * as /GetFileList{...}.
 */
package com.quarero.app.dr.rm_xj.device.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEncoder {

    /**
     * @param type 0 -> mediaType equals 3
     *             1 -> mediaType equals 5
     *             3 -> mediaType equals 1
     */
    public static Object req4DeleteFile(int type, String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("cameraType", 2);
            json.put("channel", 0);
            // Types other than 0, 1 and 3 add no mediaType key, so type 2 sends only cameraType,
            // channel and the remaining fields.
            switch (type) {
                case 0:
                    json.put("mediaType", 3);
                    break;
                case 1:
                    json.put("mediaType", 5);
                    break;
                case 3:
                    json.put("mediaType", 1);
                    break;
            }
            json.put("path", path);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String request = "/DeleteFile" + json.toString();
        // Strips every backslash from the text, including any escape that JSONObject.toString
        // placed inside the path value.
        request = request.replace("\\", "");
        return request;
    }

    /**
     * @param type 0 -> mediaType equals 3
     *             1 -> mediaType equals 5
     *             3 -> mediaType equals 1
     */
    public static Object req4GetFileList(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("cameraType", 2);
            json.put("channel", 0);
            switch (type) {
                case 0:
                    json.put("mediaType", 3);
                    break;
                case 1:
                    json.put("mediaType", 5);
                    break;
                case 3:
                    json.put("mediaType", 1);
                    break;
            }
            json.put("from", 0);
            // Asks for entries starting at index 0, at most 999 of them, in one request.
            json.put("count", 999);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "/GetFileList" + json.toString();
    }

    public static Object req4CheckDevice() {
        // Takes no parameters; the bare command path is the whole request.
        return "/GetCameraMediaInfo";
    }
}
