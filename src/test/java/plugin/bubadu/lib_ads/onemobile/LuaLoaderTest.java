/*
 * Tests the onemobile plugin from Lua. Each test starts a LuaHost with a script that requires the
 * plugin and prints every OnemobileEvent as 'type status info', so host.events() lists the printed
 * lines in order. Assertions then read the activity's overlay views, the dialogs Robolectric
 * records and the MMSDK log tag. Main-looper idling lets posted callbacks such as clicks, closes
 * and refreshes reach Lua.
 */
package plugin.bubadu.lib_ads.onemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.LuaHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * tostring(e.info) turns a missing info into the text 'nil', which is why most expected events
	 * end in 'nil'.
	 */
	private static final String PRELUDE = "p = require 'plugin.bubadu.lib_ads.onemobile'\n"
			+ "Runtime:addEventListener('OnemobileEvent', function(e) print(e.type .. ' ' .. e.status .. ' ' .. tostring(e.info)) end)\n";
	/**
	 * Requests a banner for placement 'banner-p' at the bottom with size 'large', passing nil as
	 * the first argument.
	 */
	private static final String LOAD = "p.init('site-7')\np.load_banner(nil, 'banner-p', 'bottom', 'large')\n";
	private static final String BANNER = PRELUDE + LOAD;

	/**
	 * Takes the overlay's last child, which is the container the latest banner load added, so
	 * callers must have loaded a banner first.
	 */
	private static FrameLayout container(LuaHost host) {
		FrameLayout overlay = host.activity().getOverlayView();
		return (FrameLayout) overlay.getChildAt(overlay.getChildCount() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast drops the fraction: 60 dp at density 1.5 gives 90 px, and at 2.625 it gives 157.
	 */
	private static int dp(float dp, float density) {
		return (int) (dp * density);
	}

	@Test
	public void initGivesTheSdkTheSiteIdAndCoppaFlag() {
		LuaHost host = LuaHost.start(PRELUDE + "p.SetCoppaMode(false)\nprint(p.init('site-7'))\n");
		assertEquals(List.of("true"), host.events());
		// The first MMSDK log line records the site id and the coppa flag that was set before
		// init.
		assertEquals("app info: site id site-7, coppa false", ShadowLog.getLogsForTag("MMSDK").get(0).msg);
	}

	@Test
	public void loadBannerPlacesTheContainerAndRequestsBySize() {
		LuaHost host = LuaHost.start(BANNER);
		assertEquals(List.of("banner loaded nil"), host.events());
		FrameLayout container = container(host);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		// The container is centred at the bottom and 60 dp high, with its height worked out from
		// the system density.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
		assertEquals(dp(60, Resources.getSystem().getDisplayMetrics().density), params.height);
		ViewGroup.LayoutParams ad = container.getChildAt(0).getLayoutParams();
		float density = container.getResources().getDisplayMetrics().density;
		// 'large' maps to an ad view of 468 by 60 dp, using the density of the container's own
		// resources.
		assertEquals(dp(468, density), ad.width);
		assertEquals(dp(60, density), ad.height);
	}

	@Test
	public void emptyPlacementGivesNoads() {
		LuaHost host = LuaHost.start(PRELUDE + "p.init('site-7')\np.load_banner(nil, '')\n");
		// An empty placement id gives a 'noads' event with the reason as its info, and no ad view
		// is added to the container.
		assertEquals(List.of("banner noads no ad: empty placement id"), host.events());
		assertEquals(0, container(host).getChildCount());
	}

	@Test
	public void hideAndShowBanner() {
		LuaHost host = LuaHost.start(BANNER + "p.hide_banner()\n");
		assertEquals(View.GONE, container(host).getVisibility());
		host.run("p.show_banner()");
		assertEquals(View.VISIBLE, container(host).getVisibility());
	}

	@Test
	public void bannerClickReachesLua() {
		LuaHost host = LuaHost.start(BANNER);
		// idle() runs whatever the click posted to the main looper before the events are read.
		container(host).getChildAt(0).performClick();
		idle();
		assertEquals(List.of("banner loaded nil", "banner clicked nil"), host.events());
	}

	@Test
	public void interstitialLoadsShowsAndReportsClickAndClose() {
		LuaHost host = LuaHost.start(PRELUDE + "p.init('site-7')\np.load_interstitial(nil, 'int-p')\n");
		// A second load of the same placement is expected to report 'loaded' with the info
		// 'already_loaded'.
		host.run("p.load_interstitial(nil, 'int-p')");
		host.run("p.show_interstitial()");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Clicking the dialog's first content view and then pressing back yield the clicked and
		// closed events, in that order.
		dialog.onBackPressed();
		idle();
		assertEquals(List.of("interstitial loaded nil", "interstitial loaded already_loaded", "interstitial opened nil",
				"interstitial clicked nil", "interstitial closed nil"), host.events());
	}

	@Test
	public void refreshIntervalAppliesToTheBannerCreatedAfterIt() {
		// The interval is set before load_banner, so the banner created afterwards picks it up. 30
		// s of looper time gives one refresh, which is why two loaded events are expected.
		LuaHost host = LuaHost.start(PRELUDE + "p.SetRefreshInterval(30000)\n" + LOAD);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(List.of("banner loaded nil", "banner loaded nil"), host.events());
	}

	@Test
	public void debugModePrintsThePluginsLines() {
		// hide_banner runs before SetDebugMode(true), so only show_banner's line, with the
		// plugin's tag and version, should be printed.
		String printed = LuaHost.stdoutOf(() -> LuaHost.start(PRELUDE + "p.hide_banner()\np.SetDebugMode(true)\np.show_banner()\n"));
		assertFalse(printed.contains("hide_banner"));
		assertTrue(printed.contains("plugin.onemobile 1.02: show_banner"));
	}

	@Test
	public void exitingDestroysBannerAndInterstitial() {
		LuaHost host = LuaHost.start(BANNER + "p.load_interstitial(nil, 'int-p')\n");
		host.run("p.show_interstitial()");
		FrameLayout container = container(host);
		host.finish();
		// Two minutes of looper time let any delayed work run. The expected events show that none
		// of it reaches Lua after the exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// The container was taken before finish, and after the exit it is expected to hold no ad
		// view. The interstitial dialog is closed without a closed event being sent.
		assertEquals(0, container.getChildCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of("banner loaded nil", "interstitial loaded nil", "interstitial opened nil"), host.events());
	}
}
