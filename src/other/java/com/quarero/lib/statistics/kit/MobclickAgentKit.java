package com.quarero.lib.statistics.kit;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟行为统计工具类
 */
public class MobclickAgentKit {

    /**
     * 埋点统计日志（基础事件）
     *
     * @param context     上下文
     * @param eventCode   事件Id，使用友盟自定义的事件ID
     * @param key         属性名 例： pageId
     * @param value       属性值 例：HomePage
     */
    public static void onEvent(Context context, String eventCode, String key, String value) {
        Map<String, String> map = new HashMap<>();
        // An empty key or a null value still sends the event, just with an empty attribute map.
        if (!TextUtils.isEmpty(key) && value != null) {
            map.put(key, value);
        }
        MobclickAgent.onEvent(context, eventCode, map);
    }
}
