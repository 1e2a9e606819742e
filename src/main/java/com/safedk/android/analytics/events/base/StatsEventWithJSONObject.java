package com.safedk.android.analytics.events.base;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that carries a report (a crash, an ANR) given to it as a JSON object.
 */
public abstract class StatsEventWithJSONObject extends StatsEvent {

    private static final String TAG = "StatsEventWithJSONObject";

    public static final String REPORT = "report";

    private static final long serialVersionUID = 0L;

    // JSONObject is not Serializable, so the report is kept as its text.
    private final String report;

    public StatsEventWithJSONObject(String sdk, StatsCollector.EventType eventType, JSONObject report) {
        super(sdk, eventType);
        this.report = report.toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = super.toJson();
        try {
            j.put(REPORT, new JSONObject(report));
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }
}
