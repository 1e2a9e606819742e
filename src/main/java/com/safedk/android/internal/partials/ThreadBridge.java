package com.safedk.android.internal.partials;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.ThreadStatsEvent;

/**
 * Counts the threads and tasks an SDK starts, read by the *ThreadBridge classes.
 */
public class ThreadBridge {

    public static void sendThreadReport(String sdk) {
        StatsCollector.getInstance().addEvent(new ThreadStatsEvent(sdk));
    }
}
