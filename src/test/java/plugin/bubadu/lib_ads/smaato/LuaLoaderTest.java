/*
 * Tests the smaato plugin through Lua scripts that LuaHost runs. PRELUDE requires the plugin,
 * prints each SmaatoEvent as 'type status info' and calls p.init(), so host.events() holds printed
 * results and events in order. Banner checks read the first overlay child, and request details
 * come from the last line under the SOMA log tag. Interstitial and video checks work on the latest
 * dialog. Looper idling stands for elapsed playback time.
 */
package plugin.bubadu.lib_ads.smaato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.LuaHost;
import com.smaato.soma.video.VASTView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * Public so that VASTViewTest can start the plugin with the same event printer and init call.
     */
    public static final String PRELUDE = "p = require 'plugin.bubadu.lib_ads.smaato'\n"
            + "Runtime:addEventListener('SmaatoEvent', function(e) print(e.type .. ' ' .. e.status .. ' ' .. tostring(e.info)) end)\n"
            + "p.init()\n";

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first overlay child is the banner's container, so every test that looks here loads a
     * banner first.
     */
    private static ViewGroup banner(LuaHost host) {
        return (ViewGroup) host.activity().getOverlayView().getChildAt(0);
    }

    /**
     * Reads the newest SOMA log line, so each check sees the last request or setting that the
     * plugin logged.
     */
    private static String lastRequest() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SOMA");
        return logs.get(logs.size() - 1).msg;
    }

    /** The VASTView the latest shown video plays in, with the duration the host reports for it. */
    public static VASTView playing(int durationMs) {
        // The video view is the first child of the dialog's content. Setting its shadow duration
        // gives the length that the seek positions in the tests are measured against.
        VASTView view = (VASTView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(view).setDuration(durationMs);
        return view;
    }

    @Test
    public void initStartsSomaWithTheAppAndAnswersFalseWithNoActivity() {
        LuaHost host = LuaHost.start("p = require 'plugin.bubadu.lib_ads.smaato'\nprint(p.init())\n");
        // init logs the app's package name under SOMA.
        assertEquals("initialised with " + host.activity().getPackageName(), lastRequest());
        // After finish there is no activity, so the second init is expected to print false.
        host.finish();
        host.run("print(p.init())");
        assertEquals(List.of("true", "false"), host.events());
    }

    @Test
    public void bigBannerAtTopIsALeaderboardWithTheCoppaSetting() {
        // 'big' at 'top' asks for a LEADERBOARD 90 dp high. SetCoppaMode(false) carries into the
        // request as coppa=false, and load_banner prints true before the loaded event arrives.
        LuaHost host = LuaHost.start(PRELUDE + "p.SetCoppaMode(false)\nprint(p.load_banner('1100', '1300', 'top', 'big'))\n");
        assertEquals(List.of("true", "banner loaded nil"), host.events());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner(host).getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
        assertEquals((int) (90 * Resources.getSystem().getDisplayMetrics().density), params.height);
        assertEquals("banner request publisher=1100 adspace=1300 dimension=LEADERBOARD coppa=false", lastRequest());
    }

    @Test
    public void zeroIdGivesNoadsAndANonNumericIdIsRefused() {
        // The '0' adspace request goes out, but its noads event arrives after the later print.
        // Publisher 'x' is refused at once with false and sends no request, since the last request
        // still shows adspace=0.
        LuaHost host = LuaHost.start(PRELUDE + "p.load_banner('1100', '0', 'bottom')\nprint(p.load_banner('x', '1300'))\n");
        assertEquals(List.of("false", "banner noads no ad"), host.events());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner(host).getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        // With no size the banner is DEFAULT and 50 dp high. With no coppa call the request
        // carries coppa=true.
        assertEquals((int) (50 * Resources.getSystem().getDisplayMetrics().density), params.height);
        assertEquals("banner request publisher=1100 adspace=0 dimension=DEFAULT coppa=true", lastRequest());
    }

    @Test
    public void hideShowAndClickBanner() {
        LuaHost host = LuaHost.start(PRELUDE + "p.load_banner('1100', '1300')\np.hide_banner()\n");
        assertEquals(View.GONE, banner(host).getVisibility());
        host.run("p.show_banner()");
        assertEquals(View.VISIBLE, banner(host).getVisibility());
        // Clicking the ad view reaches Lua without any looper idling.
        banner(host).getChildAt(0).performClick();
        assertEquals(List.of("banner loaded nil", "banner clicked nil"), host.events());
    }

    @Test
    public void interstitialShowsAfterItsLoadAndReportsClickAndClose() {
        // show_interstitial before any load prints false. After the load the same call prints true
        // and opens the dialog.
        LuaHost host = LuaHost.start(PRELUDE + "print(p.show_interstitial())\np.load_interstitial('1100', '1300')\n");
        host.run("print(p.show_interstitial())");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the dialog's view gives the clicked event, and the negative button then closes
        // the dialog.
        shadowOf(dialog).getView().performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("false", "interstitial loaded nil", "true", "interstitial opened nil",
                "interstitial clicked nil", "interstitial closed nil"), host.events());
    }

    @Test
    public void skippableVideoPlaysInVastViewAndClosesAtItsEnd() {
        LuaHost host = LuaHost.start(PRELUDE + "p.load_skippable_video('1100', '1300')\n");
        host.run("p.show_skippable_video()");
        VASTView view = playing(30000);
        // The video URI is built from the publisher and adspace ids passed to
        // load_skippable_video.
        assertEquals("smaato-vast://video/1100/1300", shadowOf(view).getVideoURIString());
        view.performClick();
        // Completion is fired by hand. 3000 ms of looper time then lets the dialog close and the
        // closed event follow.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("skippableVideo loaded nil", "skippableVideo opened nil", "skippableVideo clicked nil",
                "skippableVideo closed nil"), host.events());
    }

    @Test
    public void rewardedVideoReportsStartAndEnd() {
        LuaHost host = LuaHost.start(PRELUDE + "p.load_video('1100', '1300')\n");
        host.run("p.show_video()");
        // The rewarded kind adds show_video_started and show_video_finished between opened and
        // closed.
        shadowOf(playing(30000)).getOnCompletionListener().onCompletion(null);
        idle(3000);
        assertEquals(List.of("rewardedVideo loaded nil", "rewardedVideo opened nil", "rewardedVideo show_video_started nil",
                "rewardedVideo show_video_finished nil", "rewardedVideo closed nil"), host.events());
    }

    @Test
    public void rewardedVideoRelaysEachQuartileOnceInOrderBeforeItsEnd() {
        String printed = LuaHost.stdoutOf(() -> {
            // With debug mode on, the plugin prints each callback it relays, so the test collects
            // them from stdout.
            LuaHost host = LuaHost.start(PRELUDE + "p.SetDebugMode(true)\np.load_video('1100', '1300')\n");
            host.run("p.show_video()");
            VASTView view = playing(30000);
            // 7500, 15000 and 22500 of 30000 ms are the three quartile points. Each seek is
            // followed by looper time so the view's ticks see the position.
            view.seekTo(7500);
            idle(2000);
            view.seekTo(15000);
            idle(3000);
            // the view latches the third quartile on this tick, after the relay's check of it
            view.seekTo(22500);
            idle(1000);
            shadowOf(view).getOnCompletionListener().onCompletion(null);
            idle(3000);
        });
        List<String> relayed = new ArrayList<>();
        for (String line : printed.split("\n")) {
            // Keeps the last word of each line that names a quartile or a completion. Matching
            // exactly four entries in this order shows that each was relayed once.
            if (line.contains("Quartile") || line.contains("Completed")) {
                relayed.add(line.substring(line.lastIndexOf(' ') + 1));
            }
        }
        assertEquals(List.of("onFirstQuartileCompleted", "onSecondQuartileCompleted", "onThirdQuartileCompleted",
                "onRewardedVideoCompleted"), relayed);
    }

    @Test
    public void debugModeSwitchesDebugLinesAndTurnsCrashReportingOff() {
        String printed = LuaHost.stdoutOf(() ->
                LuaHost.start(PRELUDE + "p.SetDebugMode(true)\np.show_banner()\np.SetDebugMode(false)\np.hide_banner()\n"));
        assertTrue(printed.contains("plugin.smaato 1.01: show_banner"));
        assertFalse(printed.contains("hide_banner"));
        // The newest SOMA line after these calls is the one turning crash reporting off.
        assertEquals("crash reporting off", lastRequest());
    }

    @Test
    public void exitingDestroysAllFourAds() {
        LuaHost host = LuaHost.start(PRELUDE + "p.load_banner('1100', '1300')\np.load_interstitial('1100', '1300')\n"
                + "p.load_skippable_video('1100', '1300')\np.load_video('1100', '1300')\n");
        // The three full-screen ads are shown before the exit, so their dialogs are open when the
        // activity finishes.
        host.run("p.show_interstitial()\np.show_skippable_video()\np.show_video()");
        List<String> before = host.events();
        host.finish();
        // A minute of looper time lets pending work run. After the exit no new event may reach
        // Lua, no overlay child may be left, and every shown dialog must be closed.
        idle(60000);
        assertEquals(0, host.activity().getOverlayView().getChildCount());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(before, host.events());
    }
}
