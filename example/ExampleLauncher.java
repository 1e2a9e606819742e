/*
 * Runs a Lua script under Robolectric as if on a device and plays the device's side in a fixed
 * order: start CoronaActivity with the script path, send the boot broadcast, fire each scheduled
 * alarm once and print any new notifications, then tear the activity down. After each step the
 * main looper is idled, so work posted by that step finishes before the next step starts and
 * before its output is read.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Starts the example: does the device's part for a Lua script (-Dscript=path, example/main.lua
 * unless given) and prints the log to the console. Not a test; surefire leaves it out of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	/**
	 * The Robolectric runner supplies the Android environment; the method asserts nothing and only
	 * prints.
	 */
	@Test
	public void launch() throws Exception {
		// The app was started before this method; print what it logged so far, then log as it goes.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("  VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// The default path is relative to the process's working directory; the extra carries the
		// absolute form.
		File script = new File(System.getProperty("script", "example/main.lua"));
		Intent start = new Intent(app, CoronaActivity.class).putExtra(CoronaActivity.SCRIPT, script.getAbsolutePath());
		// setup() drives create, start, postCreate, resume and visible, so the script is loaded
		// and running before any device event below.
		ActivityController<CoronaActivity> activity = Robolectric.buildActivity(CoronaActivity.class, start).setup();
		idle();

		System.out.println("device: BOOT_COMPLETED");
		// The broadcast is only delivered when idle() runs; boot receivers may schedule the alarms
		// fired below.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
		// Notifications stay in getAllNotifications after later alarms, so this set remembers the
		// exact objects already printed.
		Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
		// Firing an alarm may schedule or cancel alarms, so the list is copied first; alarms
		// scheduled during the loop are not fired.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
			// Prints the data URI of the intent behind the alarm's PendingIntent, or null when it
			// has none.
			System.out.println("device: alarm fires (" + shadowOf(alarm.operation).getSavedIntent().getData() + ")");
			alarms.fireAlarm(alarm);
			idle();
			for (Notification n : notifications.getAllNotifications()) {
				// add returns false for a notification printed after an earlier alarm.
				if (!printed.add(n)) continue;
				System.out.println("device: notification title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
				// Only notifications that carry text lines have this extra; without it the value
				// is null and no line prints.
				CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				for (int i = 0; lines != null && i < lines.length; i++) System.out.println("device:   line " + lines[i]);
			}
		}

		System.out.println("device: finish activity");
		// Drives the rest of the lifecycle so the script's teardown runs; idle() lets posted
		// cleanup finish.
		activity.pause().stop().destroy();
		idle();
	}

	/**
	 * Runs the tasks queued on the main looper, so work posted by the activity, receivers or
	 * alarms finishes before the caller reads its output.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
