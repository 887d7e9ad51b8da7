/*
 * Sends a Umeng MobclickAgent custom event carrying at most one key/value attribute.
 */
package com.quarero.lib.statistics.kit;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobclickAgentKit {

    public static void onEvent(Context context, String eventId, String key, String value){
        HashMap<String, String> map = new HashMap<String, String>();
        // An empty key or a null value does not cancel the event; it is still sent, with an empty
        // attribute map.
        if (!TextUtils.isEmpty(key) && value != null){
            map.put(key, value);
        }
        MobclickAgent.onEvent(context, eventId, map);
    }
}
