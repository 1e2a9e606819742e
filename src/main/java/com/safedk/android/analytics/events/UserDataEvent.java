/*
 * Records that an SDK accessed user data through a method signature and, for content providers, a
 * URI. The key joins type, sdk, signature and uri with no time part, so repeated accesses share
 * one key at any time. doAggregation adds nothing, and toJson writes the signature and URI.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataEvent extends StatsEvent {
    private static final String TAG = "UserDataEvent";

    //JSON fields
    public final static String CONTENT_URI = "uri";
    public final static String METHOD_SIGNATURE = "signature";

    private final String uri;
    private final String methodSignature;

    public UserDataEvent(String sdkClass, String methodSignature, String uri) {
        super(sdkClass, StatsCollector.EventType.UserDataAccess);
        this.uri = uri;
        this.methodSignature = methodSignature;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.UserDataAccess;
    }

    @Override
    public String getKey() {
        //User data event (unique by SDK, method name, uri (for content provider))

        return getType() + sdk + methodSignature
                + uri;
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // No aggregation
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();

            j.put(METHOD_SIGNATURE, methodSignature);
            // A null uri is dropped from the JSON by org.json's put rather than written as null.
            j.put(CONTENT_URI, uri);

        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }

}
