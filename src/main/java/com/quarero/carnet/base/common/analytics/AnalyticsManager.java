/*
 * One shared instance holds the analytics handle, which init creates from the application context
 * and starts; getInstance returns that instance whatever its argument. record and onEvent both log
 * the event's enum name, so they behave alike.
 */
package com.quarero.carnet.base.common.analytics;

import android.content.Context;

import com.elranex.analytices.api.TimaAnalytics;

/**
 * Hands the oldest host's page events to the analytics SDK (TimaAnalytics) once init has started
 * it; before that they are dropped.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private TimaAnalytics analytics;

    public static void init(Context context, String packageName) {
        INSTANCE.analytics = TimaAnalytics.getInstance(context.getApplicationContext());
        INSTANCE.analytics.start();
    }

    public static AnalyticsManager getInstance(String packageName) {
        return INSTANCE;
    }

    public void onEvent(StatisticsEvent event) {
        if (analytics != null) {
            analytics.logEvent(event.name());
        }
    }

    public void record(StatisticsEvent event) {
        onEvent(event);
    }
}
