/*
 * Tests the notifications plugin from Lua against Robolectric's AlarmManager, its
 * NotificationManager and the app's '<package>.PREFERENCES' store. schedule(seconds, text, index,
 * ...) is expected to set an RTC_WAKEUP alarm whose intent carries the text, and to keep the text
 * and the time under msg_<index> and time_<index>. Firing an alarm or sending BOOT_COMPLETED
 * reaches the plugin's receiver once the main looper idles. cancel_all clears notifications,
 * alarms and kept entries.
 */
package plugin.bubadu.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.ansca.corona.LuaHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private static final String REQUIRE = "n = require 'plugin.bubadu.notifications'\n";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Mode 0 is MODE_PRIVATE, and the name matches the store where the plugin keeps its messages.
	 */
	private SharedPreferences kept() {
		return app.getSharedPreferences(app.getPackageName() + ".PREFERENCES", 0);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	/**
	 * The alarm's PendingIntent holds the Intent it was made with, so its action and extras show
	 * what the receiver will get.
	 */
	private static Intent intentOf(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void scheduleSetsAnAlarmThatFarAheadAndKeepsTheMessage() {
		long before = System.currentTimeMillis();
		LuaHost host = LuaHost.start(REQUIRE + "print(n.schedule(3600, 'Come back###Your pet misses you', 3, 'daily'))");
		assertEquals(List.of("true"), host.events());
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 3600 s is 3600000 ms, so the trigger time must lie between the start time plus that and
		// now plus that.
		assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 3600000);
		assertEquals("Come back###Your pet misses you", intentOf(alarm).getStringExtra("text"));
		// The message is kept under index 3, along with its delay in seconds as a string.
		assertEquals("Come back###Your pet misses you", kept().getString("msg_3", null));
		assertEquals("3600", kept().getString("time_3", null));
	}

	@Test
	public void firedAlarmPostsTheNotificationAndForgetsTheMessage() {
		LuaHost.start(REQUIRE + "n.schedule(60, 'Come back###Your pet misses you###Play now', 3, 'daily')");
		// Firing the alarm delivers the saved intent, and idling the looper lets the receiver post
		// the notification.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Bundle extras = posted.get(0).extras;
		assertEquals("Bubadu", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is split on '###'. The first part becomes EXTRA_TEXT and all three parts become
		// the text lines.
		assertEquals("Come back", extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertArrayEquals(new String[] {"Come back", "Your pet misses you", "Play now"}, new String[] {lines[0].toString(), lines[1].toString(), lines[2].toString()});
		// Once the notification is posted, both kept keys for index 3 are removed.
		assertFalse(kept().contains("msg_3"));
		assertFalse(kept().contains("time_3"));
	}

	@Test
	public void bootReschedulesKeptMessagesUpToIndex13() {
		// Indexes 0 and 13 fall inside the range that a boot reschedules. Index 14 does not, so
		// its entry stays kept but gets no new alarm.
		LuaHost.start(REQUIRE + "n.schedule(60, 'first', 0, '') n.schedule(60, 'late', 13, '') n.schedule(60, 'too far', 14, '')");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> all = alarms().getScheduledAlarms();
		// three from schedule (actions "1".."3"), two from boot (actions named by message index)
		assertEquals(5, all.size());
		int rebooted = 0;
		for (ScheduledAlarm alarm : all) {
			Intent intent = intentOf(alarm);
			// None of the scheduled actions equals its message index here, so a matching action
			// and msg_index mark an alarm set at boot.
			if (intent.getAction().equals(intent.getStringExtra("msg_index"))) {
				rebooted++;
				assertEquals(intent.getAction().equals("0") ? "first" : "late", intent.getStringExtra("text"));
			}
		}
		assertEquals(2, rebooted);
		assertEquals("too far", kept().getString("msg_14", null));
	}

	@Test
	public void cancelAllCancelsNotificationsAlarmsUpToNAndKeptEntries() {
		// Three alarms with indexes 1 to 3. Firing the next one posts a single notification.
		LuaHost host = LuaHost.start(REQUIRE + "n.schedule(60, 'a', 1, '') n.schedule(60, 'b', 2, '') n.schedule(60, 'c', 3, '')");
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		// cancel_all(2) is expected to clear every notification, the alarms with actions '1' and
		// '2' and every kept entry, leaving only the alarm with action '3'.
		host.run("n.cancel_all(2)");
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		List<ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals("3", intentOf(left.get(0)).getAction());
		assertTrue(kept().getAll().isEmpty());
	}

	@Test
	public void scheduleAfterARestartGoesOnFromTheKeptCount() {
		// The first host is finished before the second starts. The second alarm still gets action
		// '2', so the count of alarms carries over to the new run.
		LuaHost.start(REQUIRE + "n.schedule(60, 'before', 1, '')").finish();
		LuaHost.start(REQUIRE + "n.schedule(60, 'after', 2, '')");
		List<ScheduledAlarm> all = alarms().getScheduledAlarms();
		assertEquals(2, all.size());
		assertEquals("before", intentOf(all.get(0)).getStringExtra("text"));
		assertEquals("2", intentOf(all.get(1)).getAction());
	}

	@Test
	public void aFractionalDelayIsCutToSecondsAndAMissingArgumentAnswersFalse() {
		long before = System.currentTimeMillis();
		// 90.5 s is cut to 90 s, so the trigger is at most now plus 90000 ms. schedule and
		// cancel_all called with no arguments print false and set no alarm.
		LuaHost host = LuaHost.start(REQUIRE + "print(n.schedule(90.5, 'a', 4, '')) print(n.schedule()) print(n.cancel_all())");
		assertEquals(List.of("true", "false", "false"), host.events());
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis() + 90000);
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= before + 90000);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// the boot branch parses the kept time "90" and sets the alarm again under index 4
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void setDebugModeTurnsDebugLinesOn() {
		LuaHost host = LuaHost.start(REQUIRE + "n.SetDebugMode(false)");
		// stdoutOf captures what the run prints, and the quiet run must not show the plugin's tag.
		String quiet = LuaHost.stdoutOf(() -> host.run("n.schedule(60, 'a', 1, '')"));
		String loud = LuaHost.stdoutOf(() -> host.run("n.SetDebugMode(true) n.schedule(60, 'a', 1, '') n.SetDebugMode(false)"));
		assertFalse(quiet.contains("plugin.notifications"));
		assertTrue(loud.contains("plugin.notifications 1.01: schedule"));
	}

	@Test
	public void exitingTheActivityTellsEveryPlugin() {
		// Turns debug on in all four plugins so that each reports its exit.
		LuaHost host = LuaHost.start("for _, name in ipairs({'plugin.bubadu.notifications', 'plugin.bubadu.lib_ads.onemobile',"
			+ " 'plugin.bubadu.lib_ads.smaato', 'plugin.firebaseAnalytics'}) do require(name).SetDebugMode(true) end");
		// finish destroys the activity, and each of the three printed tags shows that its plugin
		// received onExiting.
		String printed = LuaHost.stdoutOf(host::finish);
		for (String tag : new String[] {"plugin.notifications 1.01", "plugin.onemobile 1.02", "plugin.smaato 1.01"}) {
			assertTrue(tag, printed.contains(tag + ": onExiting"));
		}
		boolean firebase = false;
		// The analytics plugin's exit is seen in a SafeDK log line of its deleteRef call, not in a
		// printed line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SafeDK")) {
			firebase |= item.msg.contains("CoronaLua;->deleteRef");
		}
		assertTrue(firebase);
		host.run("for _, name in ipairs({'plugin.bubadu.notifications', 'plugin.bubadu.lib_ads.onemobile',"
			+ " 'plugin.bubadu.lib_ads.smaato', 'plugin.firebaseAnalytics'}) do require(name).SetDebugMode(false) end");
	}

}
