/*
 * These tests cover how StatsCollector merges stats events and reports them, and how a caught
 * exception is recorded. Events are given fixed timestamps and added one by one. The test then
 * checks that getEventsToReport returns one JSON object per merged key, in a set order, and
 * empties the collector. Each test first loads settings through SafeDKTesting.settings. The crash
 * test reads its result back through SafeDKTesting.report.
 */
package com.safedk.android.analytics.events.base;

import static com.safedk.android.SafeDKTesting.report;
import static com.safedk.android.SafeDKTesting.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.ActiveUserEvent;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.analytics.events.CaughtCrashEvent;
import com.safedk.android.analytics.events.LocationStatsEvent;
import com.safedk.android.analytics.events.NetworkStatsEvent;
import com.safedk.android.analytics.events.StartTimeStatsEvent;
import com.safedk.android.analytics.events.ThreadStatsEvent;
import com.safedk.android.analytics.events.UserDataEvent;
import com.safedk.android.analytics.reporters.CrashReporter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatsEventsTest {

    /**
     * 1700000040 is a multiple of 60, so offsets 0 to 59 stay inside the same minute.
     */
    private static final long MINUTE = 1700000040L;

    /** Adds the event as made at a second of one fixed minute, so keys never straddle a minute. */
    private static void add(StatsEvent event, long second) {
        // timestamp is set directly, overriding whatever the constructor put there.
        event.timestamp = MINUTE + second;
        StatsCollector.getInstance().addEvent(event);
    }

    @Test
    public void eventsMergeByKeyAndReportTheirJson() throws Exception {
        settings("{}");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network marked as roaming is made the active network, and this is what
        // the report's technology and isRoaming fields are taken from.
        NetworkInfo roamingWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so that technology reads "WIFI".
        ReflectionHelpers.setField(roamingWifi, "mTypeName", "WIFI");
        roamingWifi.setRoaming(true);
        shadowOf(connectivity).setActiveNetworkInfo(roamingWifi);
        // The two a.example requests merge: latencies 120 + 80 give 200, requests is 2, and the
        // timestamp of the first, MINUTE + 1, is kept. b.example stays a separate entry.
        add(new NetworkStatsEvent("com.smaato", "http", 120, "http://a.example/one"), 1);
        add(new NetworkStatsEvent("com.smaato", "http", 80, "http://a.example/two?x=1"), 30);
        add(new NetworkStatsEvent("com.smaato", "http", 5, "http://b.example/one"), 2);
        // The two start times at second 3 merge to 300 + 500 = 800, while the one at second 4
        // stays separate with 7.
        add(new StartTimeStatsEvent("com.smaato", 300), 3);
        add(new StartTimeStatsEvent("com.smaato", 500), 3);
        add(new StartTimeStatsEvent("com.smaato", 7), 4);
        add(new ThreadStatsEvent("com.smaato"), 5);
        add(new ThreadStatsEvent("com.smaato"), 6);
        // Fills with true merge into a count of 2; the false fill is a separate entry with count
        // 1.
        add(new AdIntelligenceFillEvent("com.smaato", true), 7);
        add(new AdIntelligenceFillEvent("com.smaato", true), 8);
        add(new AdIntelligenceFillEvent("com.smaato", false), 9);
        add(new LocationStatsEvent("com.smaato", "gps", "requestLocationUpdates"), 12);
        add(new LocationStatsEvent("com.smaato", "gps", "requestLocationUpdates"), 13);
        add(new UserDataEvent("com.smaato", "query", null), 14);
        // This user-data event, an hour later, still merges into the one at second 14, whose
        // timestamp the report keeps.
        add(new UserDataEvent("com.smaato", "query", null), 3600);
        add(new ActiveUserEvent(MINUTE), 0);
        add(new ActiveUserEvent(MINUTE), 0);
        add(new BrandSafetyEvent("com.smaato", "hash1", "BANNER", false, "http://c.example/click"), 15);
        add(new BrandSafetyEvent("com.smaato", "hash1", "BANNER", true, "http://c.example/click"), 16);
        // a click on an impression already recorded adds its click and no impression
        add(new BrandSafetyEvent("com.smaato", "hash1", "BANNER", 0, true, "http://c.example/click", null, null, null,
                false, false, 0, 0, 0, 0, false, false, true), 17);

        JSONArray report = StatsCollector.getInstance().getEventsToReport();
        // A second call returns nothing, so the first call took every pending event.
        assertEquals(0, StatsCollector.getInstance().getEventsToReport().length());
        // The 11 entries are: two network hosts, two start times, and one each for threads, the
        // true fills, the false fill, location, user data, the active user and brand safety.
        assertEquals(11, report.length());
        JSONObject network = report.getJSONObject(0);
        assertEquals(MINUTE + 1, network.getLong("timestamp"));
        assertEquals("a.example", network.getString("host"));
        assertEquals(200, network.getLong("latency"));
        assertEquals(2, network.getInt("requests"));
        assertEquals("WIFI", network.getString("technology"));
        assertTrue(network.getBoolean("isRoaming"));
        assertEquals(800, report.getJSONObject(2).getLong("duration"));
        assertEquals(7, report.getJSONObject(3).getLong("duration"));
        assertEquals(2, report.getJSONObject(4).getInt("threadCount"));
        assertEquals(2, report.getJSONObject(5).getInt("count"));
        assertEquals(1, report.getJSONObject(6).getInt("count"));
        assertEquals(2, report.getJSONObject(7).getInt("requests"));
        assertEquals("{\"sdk\":\"com.smaato\",\"type\":\"UserDataAccess\",\"timestamp\":" + (MINUTE + 14)
                + ",\"signature\":\"query\"}", report.getJSONObject(8).toString());
        JSONObject brandSafety = report.getJSONObject(10);
        // The first two brand-safety events give count 2; the third adds a click, bringing clicks
        // to 2, and no impression.
        assertEquals(2, brandSafety.getInt("count"));
        assertEquals(2, brandSafety.getInt("clicks"));
        assertFalse(brandSafety.has("imagesTaken"));
    }

    @Test
    public void aCaughtExceptionIsRecordedWithItsClassMessageAndStack() throws Exception {
        settings("{}");
        // Two exceptions are reported, but only the first appears in the report.
        new CrashReporter().caughtException(new IllegalStateException("boom"));
        new CrashReporter().caughtException(new IllegalArgumentException("later"));

        List<JSONObject> crashes = report("CaughtException");
        assertEquals(1, crashes.size());
        JSONObject crash = crashes.get(0).getJSONObject("report");
        assertEquals("java.lang.IllegalStateException", crash.getString("exception"));
        assertEquals("boom", crash.getString("message"));
        // The stack trace includes this test method, because the exception was created here.
        assertTrue(crash.getString("stackTrace").contains("aCaughtExceptionIsRecordedWithItsClassMessageAndStack"));
    }
}
