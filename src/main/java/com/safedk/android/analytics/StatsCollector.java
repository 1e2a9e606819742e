package com.safedk.android.analytics;

import com.safedk.android.analytics.events.base.StatsEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Keeps the stats events until a report takes them. Events sharing a key are merged: a later one
 * goes through doAggregation of the one kept.
 */
public class StatsCollector {

    public enum EventType { ANR, ActiveUser, AdIntelligenceFill, BrandSafety, CaughtException, Location, Network, Launch, Thread, UserDataAccess }

    private static final StatsCollector instance = new StatsCollector();

    private final Map<String, StatsEvent> events = new LinkedHashMap<>();

    public static StatsCollector getInstance() {
        return instance;
    }

    public synchronized void addEvent(StatsEvent event) {
        String key = event.getKey();
        StatsEvent kept = events.get(key);
        if (kept == null) {
            events.put(key, event);
        } else {
            kept.doAggregation(event);
        }
    }

    /**
     * The kept events as the JSON array a report sends, in the order their keys first came. The
     * events given out are no longer kept.
     */
    public synchronized JSONArray getEventsToReport() {
        JSONArray report = new JSONArray();
        for (StatsEvent event : events.values()) {
            report.put(event.toJson());
        }
        events.clear();
        return report;
    }
}
