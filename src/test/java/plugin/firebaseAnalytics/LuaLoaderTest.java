/*
 * Tests the firebaseAnalytics plugin from Lua. Each test runs f.init() and further calls through
 * LuaHost, then reads the lines logged under the FirebaseAnalytics and FirebaseCrash tags to see
 * which SDK calls were made and with what arguments. The last test switches the SDK off through
 * the SafeDK settings store and expects the Lua calls to go on with nothing logged.
 */
package plugin.firebaseAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ansca.corona.LuaHost;
import com.safedk.android.SafeDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private static final String INIT = "f = require 'plugin.firebaseAnalytics'\nprint(f.init())\n";

	/**
	 * Collects every message logged under the tag, in the order it was logged.
	 */
	private static List<String> lines(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Runs INIT plus the given Lua and returns the newest analytics line, which is the one the
	 * last call made.
	 */
	private static String lastAnalyticsLine(String lua) {
		LuaHost.start(INIT + lua);
		List<String> lines = lines("FirebaseAnalytics");
		return lines.get(lines.size() - 1);
	}

	@Test
	public void initTakesTheInstanceForTheApplication() {
		LuaHost host = LuaHost.start(INIT);
		assertEquals(List.of("true"), host.events());
		assertEquals(List.of("getInstance: " + RuntimeEnvironment.getApplication().getPackageName()),
				lines("FirebaseAnalytics"));
	}

	@Test
	public void logEventTypesEachParameter() {
		// Lua numbers arrive as Double, so count=3 shows as 3.0, and the keys appear in the line
		// sorted by name.
		assertEquals("logEvent: level {count=3.0 (Double), flag=true (Boolean), text=a (String)}",
				lastAnalyticsLine("f.LogEvent('level', {text='a', count=3, flag=true})"));
	}

	@Test
	public void logEventKeepsStringsUnderNumberKeys() {
		// An array table's keys 1 and 2 become the string keys '1.0' and '2.0'.
		assertEquals("logEvent: list {1.0=a (String), 2.0=b (String)}",
				lastAnalyticsLine("f.LogEvent('list', {'a', 'b'})"));
	}

	@Test
	public void logEventWithAnEmptyTableLogsAnEmptyBundle() {
		assertEquals("logEvent: start {}", lastAnalyticsLine("f.LogEvent('start', {})"));
	}

	@Test
	public void setUserPropertiesLogsTheProperty() {
		assertEquals("setUserProperty: tier=gold", lastAnalyticsLine("f.SetUserProperties('tier', 'gold')"));
	}

	@Test
	public void logScreenSetsTheScreenOnTheCoronaActivity() {
		LuaHost host = LuaHost.start(INIT + "f.LogScreen('menu')");
		List<String> lines = lines("FirebaseAnalytics");
		// The screen is set on the host's activity, with a null class name.
		assertEquals("setCurrentScreen: menu (class null) on " + host.activity(), lines.get(lines.size() - 1));
	}

	@Test
	public void logErrorLogsTheTextAndReportsAnException() {
		LuaHost.start(INIT + "f.LogError('boom')");
		// LogError logs the text and then reports an Exception that carries the same text.
		assertEquals(List.of("log: boom", "report: java.lang.Exception: boom"), lines("FirebaseCrash"));
	}

	@Test
	public void setDebugModeTurnsTheDebugLinesOn() {
		String printed = LuaHost.stdoutOf(() -> LuaHost.start(INIT + "f.LogScreen('quiet')\nf.SetDebugMode(true)\nf.LogScreen('loud')"));
		assertFalse(printed.contains("Log screen: quiet"));
		assertTrue(printed.contains("plugin.firebase 1.01: Log screen: loud"));
	}

	@Test
	public void aSwitchedOffSdkReachesNoReplacement() {
		Context app = RuntimeEnvironment.getApplication();
		// Writes settings that list com.google.firebase as disabled, and commit stores them before
		// SafeDK.start reads the store.
		app.getSharedPreferences("SafeDK", Context.MODE_PRIVATE).edit()
				.putString("settings", "{\"disabledSdks\":[\"com.google.firebase\"]}").commit();
		SafeDK.start(app);
		LuaHost host = LuaHost.start(INIT + "f.LogEvent('e', {a=1})\nf.SetUserProperties('k', 'v')\n"
				+ "f.LogScreen('s')\nf.LogError('x')\nprint('done')");
		// Every call still returns to Lua, so 'done' prints after init's true.
		assertEquals(List.of("true", "done"), host.events());
		assertTrue(lines("FirebaseAnalytics").isEmpty());
		assertTrue(lines("FirebaseCrash").isEmpty());
	}
}
