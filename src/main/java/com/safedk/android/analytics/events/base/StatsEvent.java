package com.safedk.android.analytics.events.base;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stats record of an SDK. The collector merges records with equal keys through doAggregation.
 */
public abstract class StatsEvent implements Serializable {

    private static final String TAG = "StatsEvent";

    public static final String SDK = "sdk";
    public static final String TYPE = "type";
    public static final String TIMESTAMP = "timestamp";

    private static final long serialVersionUID = 0L;

    protected String sdk;
    /**
     * Seconds since the epoch.
     */
    protected long timestamp;
    protected boolean isBackground;

    public StatsEvent(String sdk, StatsCollector.EventType eventType) {
        this.sdk = sdk;
        this.timestamp = Utils.toSeconds(System.currentTimeMillis());
        this.isBackground = LifecycleManager.getInstance().isInBackground();
    }

    /**
     * The timestamp cut down to the start of its minute, so events of one minute share it.
     */
    protected long toWholeNearestJavaMinute() {
        return timestamp - timestamp % 60;
    }

    public JSONObject toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put(SDK, sdk);
            j.put(TYPE, getType().name());
            j.put(TIMESTAMP, timestamp);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }

    public abstract StatsCollector.EventType getType();

    public abstract String getKey();

    public abstract void doAggregation(StatsEvent otherEvent);
}
