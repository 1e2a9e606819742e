/*
 * Counts ad-intelligence fill results per SDK, split by whether the ad was filled. Each event
 * starts at count 1. The key joins type, sdk, the fill flag and the toWholeNearestJavaMinute
 * value, and toJson adds "fill" and "count" to the parent's JSON.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdIntelligenceFillEvent extends StatsEvent implements Serializable {

    private static final String TAG = "AdIntelligenceFillEvent";

    private static final String FILL = "fill";
    private static final String COUNT = "count";
    private boolean fill = false;
    private int count = 0;

    public AdIntelligenceFillEvent(String sdkClass, boolean fill) {
        super(sdkClass, StatsCollector.EventType.AdIntelligenceFill);
        this.fill = fill;
        this.count = 1;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.AdIntelligenceFill;
    }

    @Override
    public String getKey() {
        return getType() + sdk + fill + toWholeNearestJavaMinute();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Adds the other event's full count, so merging counts 2 and 3 yields 5; the cast throws
        // ClassCastException for any other event class.
        this.count += ((AdIntelligenceFillEvent)otherEvent).count;
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();
            j.put(FILL, fill);
            j.put(COUNT, count);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }
}
