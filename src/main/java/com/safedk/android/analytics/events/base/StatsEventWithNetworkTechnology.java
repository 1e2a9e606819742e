/*
 * Extends the base event by sampling the active network once, in the constructor, and adding its
 * type name and roaming flag to the JSON that the base toJson builds. The sample is never
 * refreshed, so a serialised event keeps the network it was made on.
 */
package com.safedk.android.analytics.events.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that also tells the active network's type and whether it is roaming, as they are when
 * the event is made. With no active network the type is null.
 */
public abstract class StatsEventWithNetworkTechnology extends StatsEvent {

    private static final String TAG = "StatsEventWithNetworkTechnology";

    public static final String TECHNOLOGY = "technology";
    public static final String ROAMING = "isRoaming";

    private static final long serialVersionUID = 0L;

    protected String technologyType;
    protected boolean isRomaing;

    public StatsEventWithNetworkTechnology(String sdk, StatsCollector.EventType eventType) {
        super(sdk, eventType);
        SafeDK safeDK = SafeDK.getInstance();
        // Before the singleton exists both fields keep their defaults: a null type and not
        // roaming.
        if (safeDK != null) {
            ConnectivityManager cm = (ConnectivityManager) safeDK.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the fields keep the same defaults.
            if (info != null) {
                technologyType = info.getTypeName();
                isRomaing = info.isRoaming();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = super.toJson();
        try {
            // JSONObject.put with a null value removes the key, so a null type leaves "technology"
            // out of the JSON entirely.
            j.put(TECHNOLOGY, technologyType);
            j.put(ROAMING, isRomaing);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }
}
