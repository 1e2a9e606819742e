package com.safedk.android;

import android.content.Context;

import com.safedk.android.analytics.StatsCollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: stores SafeDK settings as its server would and restarts SafeDK to read them, and
 * takes the collected stats of one type.
 */
public class SafeDKTesting {

    /** Stores the settings JSON, restarts SafeDK and drops the stats collected so far. */
    public static void settings(String json) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SafeDK", Context.MODE_PRIVATE).edit().putString("settings", json).commit();
        SafeDK.start(app);
        StatsCollector.getInstance().getEventsToReport();
    }

    /** The reported events of the type, taking every kept event out of the collector. */
    public static List<JSONObject> report(String type) throws JSONException {
        JSONArray all = StatsCollector.getInstance().getEventsToReport();
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("type").equals(type)) {
                events.add(all.getJSONObject(i));
            }
        }
        return events;
    }
}
