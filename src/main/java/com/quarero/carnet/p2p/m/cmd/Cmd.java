/*
 * Base command that writes itself as semicolon-separated key:value text and reads replies in the
 * same form. Subclasses set mType in their constructors, append their own fields in makeData, and
 * override onFrame to handle the frames routed to them by id. Subclass makeData needs params to be
 * set first.
 */
package com.quarero.carnet.p2p.m.cmd;

import com.quarero.carnet.p2p.p.IP2PCmdListener;

import java.util.Map;

public class Cmd implements ICmd {
    
    private static final String TAG = "wcs";

    public IP2PCmdListener mListener;

    public int mId;

    public Map<String, Object> params;

    public int mType;

    public Cmd(int id, IP2PCmdListener listener) {
        mId = id;
        mListener = listener;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String makeData() throws Exception {
        // For id 5 and type 1 this yields "c:1;id:5;type:1;".
        String data = "c:" + CMD_CATEGORY_REQ + ";";
        data += "id:" + Integer.toString(mId) + ";";
        data += "type:" + Integer.toString(mType) + ";";
        return data;
    }

    @Override
    public String makeCancelData() {
        String data = "c:" + CMD_CATEGORY_CANCEL + ";";
        data += "id:" + Integer.toString(mId) + ";";
        return data;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public void onFrame(int pt, byte[] frame) {
    }

    /**
     * Format string as key:value;key:value;
     */
    public String getValueByName(String data, String key) {
        // Returns the value of the first pair whose key matches, e.g. "id:7;res:2;" with key "res"
        // gives "2"; a missing key, or a key with no colon, gives null.
        String[] pairs = data.split(";");
        for (String p : pairs) {
            String[] kv = p.split(":");
            if (kv[0].equals(key)) {
                return kv.length > 1 ? kv[1] : null;
            }
        }
        return null;
    }
}
