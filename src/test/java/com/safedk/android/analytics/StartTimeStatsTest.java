/*
 * Tests that launch-time measurement around SDK entry points follows the settings' disabledSdks
 * list. Each case stores settings through SafeDKTesting, then runs the code: a Lua script that
 * requires and uses the Firebase analytics plugin, or a VASTView construction. It then reads the
 * sdk fields of the "Launch" events. When an SDK is disabled, nothing is measured for it and the
 * wrapped call is skipped, as the absent log lines and the zero skip interval show.
 */
package com.safedk.android.analytics;

import static com.safedk.android.SafeDKTesting.report;
import static com.safedk.android.SafeDKTesting.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ansca.corona.LuaHost;
import com.smaato.soma.internal.vast.VASTAd;
import com.smaato.soma.video.VASTView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTimeStatsTest {

    private static final String FIREBASE_LUA = "local f = require 'plugin.firebaseAnalytics'\nf.init()\nf.LogEvent('level', {n=1})\n";

    /**
     * Every Launch event must carry a non-negative duration, and taking the report empties the
     * collector, so each call sees only the events since the previous one.
     */
    private static Set<String> measuredSdks() throws Exception {
        Set<String> sdks = new HashSet<>();
        for (JSONObject launch : report("Launch")) {
            assertTrue(launch.getLong("duration") >= 0);
            sdks.add(launch.getString("sdk"));
        }
        return sdks;
    }

    @Test
    public void firebaseWrappersMeasureWhenTheirSdkIsOnAndSkipWhenOff() throws Exception {
        settings("{}");
        LuaHost.start(FIREBASE_LUA);
        Set<String> sdks = measuredSdks();
        assertTrue(sdks.contains("com.google.firebase.analytics"));
        assertTrue(sdks.contains("com.ansca.corona"));

        settings("{\"disabledSdks\":[\"com.google.firebase\"]}");
        // The log is cleared so that the check at the end sees only lines written during the
        // second run.
        ShadowLog.clear();
        LuaHost.start(FIREBASE_LUA);
        sdks = measuredSdks();
        assertFalse(sdks.contains("com.google.firebase.analytics"));
        assertTrue(sdks.contains("com.ansca.corona"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void vastViewMeasuresWhenSmaatoIsOnAndSkipsWhenOff() throws Exception {
        VASTAd ad = new VASTAd(Uri.parse("http://127.0.0.1/video.mp4"), 30);
        settings("{}");
        VASTView view = new VASTView(RuntimeEnvironment.getApplication(), ad, false, null, 3, false, 5);
        assertEquals(5, view.getVideoSkipInterval());
        assertEquals(Set.of("com.smaato"), measuredSdks());

        settings("{\"disabledSdks\":[\"com.smaato\"]}");
        view = new VASTView(RuntimeEnvironment.getApplication(), ad, false, null, 3, false, 5);
        // With the SDK off, the constructor leaves the skip interval at 0 instead of the 5 passed
        // in, and no Launch event is recorded.
        assertEquals(0, view.getVideoSkipInterval());
        assertTrue(measuredSdks().isEmpty());
    }
}
