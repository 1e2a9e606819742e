/*
 * Records how long app start-up took for an SDK. Unlike the minute-based events, the key uses the
 * raw inherited timestamp with type, sdk, technologyType and isRomaing. Merging adds the other
 * event's duration, so events sharing a key add up their durations, and toJson writes the total
 * under "duration".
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
 * Event representing an app start-up.
 * The event includes information of app initialization time
 */
public class StartTimeStatsEvent extends StatsEventWithNetworkTechnology implements Serializable {

    private static final String TAG = "StartTimeStatsEvent";

    //JSON fields
    public final static String DURATION = "duration";

    /**
     * Start-up time in the caller's unit; it grows as other events are merged in.
     */
    private long duration;

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public StartTimeStatsEvent(String sdkClass, long duration) {
        super(sdkClass, StatsCollector.EventType.Launch);
        this.duration = duration;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.Launch;
    }

    @Override
    public String getKey() {
        //Launch event (unique by SDK, timestamp, network technology)
        return "" + timestamp + getType() + sdk +
                technologyType + isRomaing;
    }

    long getDuration() {
        return duration;
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Durations add: 300 merged with 200 gives 500; the cast throws for any other event class.
        duration += ((StartTimeStatsEvent)otherEvent).getDuration();
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();

            j.put(DURATION, duration);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;

    }
}
