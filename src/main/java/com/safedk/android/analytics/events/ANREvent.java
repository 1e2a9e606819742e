/*
 * Wraps an ANR report JSON object with a stack-trace hash and an occurrence count that starts at
 * 1. The key joins the event type, the inherited sdk, the hash and the toWholeNearestJavaMinute
 * value, so reports with the same hash and minute value share a key. doAggregation raises the
 * count, and toJson adds it under "count" to the JSON the parent builds.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.events.base.StatsEventWithJSONObject;
import com.safedk.android.utils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ANREvent extends StatsEventWithJSONObject implements Serializable {

    private static final String TAG = "ANREvent";

    private static final String ANR_COUNT = "count";
    private String stackTraceHash;
    private int count = 0;

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public ANREvent(String sdkClass, JSONObject anrReport, String stackTraceHash) {
        super(sdkClass, StatsCollector.EventType.ANR, anrReport);
        this.stackTraceHash = stackTraceHash;

        this.count = 1;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.ANR;
    }

    @Override
    public String getKey() {
        return getType() + sdk + stackTraceHash + toWholeNearestJavaMinute();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Adds exactly one per call and ignores the other event's own count: 1 merged with any
        // event gives 2.
        this.count++;
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        // If the parent's toJson throws JSONException, j stays null and null is returned after
        // logging.
        try {
            j = super.toJson();
            j.put(ANR_COUNT, count);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }
}
