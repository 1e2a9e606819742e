package com.safedk.android.analytics;

import com.safedk.android.analytics.events.StartTimeStatsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures instrumented SDK calls: from startMeasure to stopMeasure of the same signature on the
 * same thread, recorded as a StartTimeStatsEvent (duration in milliseconds) for that SDK. A stop
 * with no start records nothing.
 */
public class StartTimeStats {

    private static final StartTimeStats instance = new StartTimeStats();

    private static class Measure {
        final String sdk;
        final long startNanos;

        Measure(String sdk, long startNanos) {
            this.sdk = sdk;
            this.startNanos = startNanos;
        }
    }

    private final ThreadLocal<Map<String, Measure>> running = new ThreadLocal<Map<String, Measure>>() {
        @Override
        protected Map<String, Measure> initialValue() {
            return new HashMap<>();
        }
    };

    public static StartTimeStats getInstance() {
        return instance;
    }

    public void startMeasure(String sdk, String signature) {
        running.get().put(signature, new Measure(sdk, System.nanoTime()));
    }

    public void stopMeasure(String signature) {
        Measure measure = running.get().remove(signature);
        if (measure != null) {
            long duration = (System.nanoTime() - measure.startNanos) / 1000000;
            StatsCollector.getInstance().addEvent(new StartTimeStatsEvent(measure.sdk, duration));
        }
    }
}
