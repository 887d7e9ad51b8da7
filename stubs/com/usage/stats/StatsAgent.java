package com.usage.stats;

import android.content.Context;

/**
 * Stand-in for the usage-statistics SDK (an analytics service that can't be had): it keeps its
 * settings and counts the pages resumed and stopped; nothing is sent.
 */
public class StatsAgent {
    public enum ScenarioType {
        E_UM_NORMAL, E_UM_GAME
    }

    public static boolean logEnabled;
    public static boolean crashCatchEnabled;
    public static ScenarioType scenarioType;
    public static String appKey;
    public static int resumed;
    public static int stopped;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setCrashCatchEnabled(boolean enabled) {
        crashCatchEnabled = enabled;
    }

    public static void setScenarioType(Context context, ScenarioType type) {
        scenarioType = type;
    }

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onStop(Context context) {
        stopped++;
    }
}
