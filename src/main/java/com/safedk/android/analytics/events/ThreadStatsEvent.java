/*
 * Counts thread creations per SDK. The key is built from an optional tag, the inherited
 * technologyType and isRomaing, and the toWholeNearestJavaMinute value. threadCount starts at 1
 * and rises by one per merge, and toJson writes it under "threadCount".
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.events.base.StatsEventWithNetworkTechnology;
import com.safedk.android.utils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event representing a thread creation in a minute window
 */
public class ThreadStatsEvent extends StatsEventWithNetworkTechnology implements Serializable {

    public static final String THREAD_COUNT = "threadCount";

    private static final String TAG = "ThreadStatsEvent";
    private int threadCount = 1;
    private long tag;

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public ThreadStatsEvent(String sdkClass) {
        super(sdkClass, StatsCollector.EventType.Thread);
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.Thread;
    }

    /**
     * getKey reads the tag, so changing it after the key was taken yields a different key; if
     * never set, it is 0.
     */
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public String getKey() {
        return getType() + sdk + tag +
                technologyType + isRomaing + toWholeNearestJavaMinute();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Adds one per merge and ignores the other event's threadCount.
        threadCount++;
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();


            j.put(THREAD_COUNT, threadCount);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }
}
