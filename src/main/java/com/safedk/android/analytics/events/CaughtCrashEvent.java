/*
 * Carries one caught crash or exception report as a JSON object under the CaughtException event
 * type. Its key is always the empty string and doAggregation does nothing, so a merge leaves the
 * report unchanged. The JSON output is whatever the parent class builds from the report.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.events.base.StatsEventWithJSONObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * This is the actual crash/exception report
 */
public class CaughtCrashEvent extends StatsEventWithJSONObject implements Serializable {

    private static final String TAG = "CaughtCrashEvent";

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public CaughtCrashEvent(String sdkClass, JSONObject crashReport) {
        super(sdkClass, StatsCollector.EventType.CaughtException, crashReport);
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.CaughtException;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // No aggregation
    }

}
