package com.quarero.lib.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据统计的 SP 辅助类
 */
public class StatisticsSPUtils {
    /**
     * All helpers share this one private preferences file, so keys from location, user and other
     * callers must not collide.
     */
    private static final String SP_NAME = "sp_statistics";

    /**
     * 读取 SP 中的的数据
     *
     * @param context 上下文
     * @param key     SP 的 Key
     * @return SP 的 Value
     */
    public static String getValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A key that was never written reads back as an empty string, not null.
        return sp.getString(key, "");
    }

    /**
     * 存放数据到 SP 中
     *
     * @param context 上下文
     * @param key     SP 的 Key
     * @param value   SP 的 Value
     */
    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp.edit().putString(key, value).apply();
    }
    /**
     * 存放数据到 SP 中
     *
     * @param context 上下文
     * @param key     SP 的 Key
     * @param value   SP 的 Value
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * A key that was never written, or was stored as a string, is not read here. Missing keys give
     * false.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key,false);
    }
}
