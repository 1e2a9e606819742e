/*
 * Drives VASTView through the smaato plugin's Lua calls under Robolectric. Each test loads and
 * shows a video through LuaHost, then takes the view from the latest dialog with a 30000 ms
 * duration. It then moves the main looper's clock so the work the view posts can run. The tests
 * check the impression and quartile flags, the handling of a player error, and the teardown when
 * the video is closed.
 */
package com.smaato.soma.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.ansca.corona.LuaHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import plugin.bubadu.lib_ads.smaato.LuaLoaderTest;

/** VASTView as the plugin's videos play in it; the host reports a 30 s duration. */
@RunWith(RobolectricTestRunner.class)
public class VASTViewTest {
    /**
     * The load goes in the start script, so show runs only after it. playing(30000) sets the
     * shadow duration, so that a seek to 15000 lands at exactly half of the video.
     */
    private static VASTView show(String kind) {
        LuaHost host = LuaHost.start(LuaLoaderTest.PRELUDE + "p.load_" + kind + "('1100', '1300')\n");
        host.run("p.show_" + kind + "()");
        return LuaLoaderTest.playing(30000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstTickMarksTheImpressionAndQuartilesFollowThePosition() {
        VASTView view = show("skippable_video");
        assertTrue(view.isImpressionFired());
        assertFalse(view.isFirstQuartileHandled());
        // 15000 of 30000 ms is the half point, so the second quartile is expected to be set and
        // the third, at 22500 ms, not yet.
        view.seekTo(15000);
        // 1000 ms of looper time lets the view's posted work run against the seeked position
        // before the flags are read.
        idle(1000);
        assertTrue(view.isSecondQuartileHandled());
        assertFalse(view.isThirdQuartileHandled());
    }

    @Test
    public void playerErrorFinishesThePlayback() {
        VASTView view = show("video");
        assertTrue(view.handler.hasMessages(0));
        // Calls the error listener that VASTView set on itself. True means it took the error, and
        // the next asserts expect message 0 removed from its handler and the player paused.
        assertTrue(shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertFalse(view.handler.hasMessages(0));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void closingTheVideoDestroysItsView() {
        VASTView view = show("video");
        // Back closes the video. idle(0) runs the work posted for the current time without moving
        // the clock.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(0);
        assertNull(view.getVastAd());
        assertNull(view.getVastAdListener());
        assertFalse(view.handler.hasMessages(0));
    }
}
