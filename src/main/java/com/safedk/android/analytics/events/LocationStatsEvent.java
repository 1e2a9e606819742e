/*
 * Counts the location requests an SDK makes. The key joins the inherited isBackground flag, the
 * provider type, the calling method name and the toWholeNearestJavaMinute value, so requests match
 * only when all of these match. Each event counts one request, and toJson writes the background
 * flag, provider, method and request count on top of the parent's JSON.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationStatsEvent extends StatsEvent implements Serializable {

    private static final String TAG = "LocationStatsEvent";

    public final static String REQUESTS_COUNTER = "requests";
    public final static String PROVIDER_TYPE = "providerType";
    public final static String METHOD_NAME = "method";

    private final String methodName;
    private final String providerType;

    private int requests;

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public LocationStatsEvent(String sdkClass, String providerType, String methodName) {
        super(sdkClass, StatsCollector.EventType.Location);
        this.providerType = providerType;
        this.methodName = methodName;
        this.requests = 1;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.Location;
    }

    @Override
    public String getKey() {
        // A null providerType or methodName is concatenated as the text "null", so null values
        // share a key with each other but not with an empty string.
        return getType() + sdk + isBackground + providerType + methodName + toWholeNearestJavaMinute();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Adds one per merge regardless of the other event's requests, so merging two fresh events
        // gives 2.
        requests++;
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();

            j.put("isBackground", isBackground);
            j.put(PROVIDER_TYPE, providerType);
            j.put(METHOD_NAME, methodName);
            j.put(REQUESTS_COUNTER, requests);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;

    }

}
