/*
 * JSON body of a frame: an error number, an operation and string parameters, read and written
 * through one shared Gson instance.
 */
package com.quarero.app.dr.jieli.device.beans;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class Content {

    public static final String OP_GET = "GET";
    public static final String OP_PUT = "PUT";
    public static final String OP_NOTIFY = "NOTIFY";
    private static final String TAG = "Content";

    public Integer errorno;
    public String op;
    public HashMap<String, String> param;

    private static Gson gson = new GsonBuilder().create();

    public boolean isOK() {
        // A missing error number counts as success, just like 0.
        return errorno == null || errorno == 0;
    }

    public void param(String key, String val) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.put(key, val);
    }

    public String param(String key) {
        if (param != null) {
            return param.get(key);
        }
        return null;
    }

    public byte[] toBytes() {
        // Gson writes only the three instance fields and by default leaves out nulls, so a fresh
        // GET content becomes {"op":"GET"}.
        String json = gson.toJson(this);
        LogUtils.d(TAG, "toBytes:" + json);
        return json.getBytes();
    }

    public static Content fromJson(String json) {
        return gson.fromJson(json, Content.class);
    }

    /**
     * Builds error content locally with op NOTIFY, for failures where no device reply exists.
     */
    public static Content fromErrNo(int errno) {
        Content content = new Content();
        content.errorno = errno;
        content.op = OP_NOTIFY;
        return content;
    }

    @Override
    public String toString() {
        return "Content{" +
                "errorno=" + errorno +
                ", op='" + op + '\'' +
                ", param=" + param +
                '}';
    }
}
