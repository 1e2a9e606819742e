package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Test helper: runs Lua in the app's CoronaActivity under Robolectric. */
public final class LuaHost {
	private final ActivityController<CoronaActivity> controller;

	private LuaHost(ActivityController<CoronaActivity> controller) {
		this.controller = controller;
	}

	/** Builds the app's CoronaActivity with this script, runs it and idles the main looper. */
	public static LuaHost start(String lua) {
		try {
			File script = File.createTempFile("main", ".lua");
			script.deleteOnExit();
			Files.write(script.toPath(), lua.getBytes("UTF-8"));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
				.putExtra(CoronaActivity.SCRIPT, script.getPath());
			LuaHost host = new LuaHost(Robolectric.buildActivity(CoronaActivity.class, intent).setup());
			idle();
			return host;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a chunk in the same Lua state and idles the main looper. */
	public void run(String lua) {
		activity().runtime.run(lua, "=run");
		idle();
	}

	public CoronaActivity activity() {
		return controller.get();
	}

	/** What Lua printed, one entry a print call. */
	public List<String> events() {
		idle();
		List<String> printed = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Corona")) printed.add(item.msg);
		return printed;
	}

	/** Pauses, stops and destroys the activity: onExiting reaches every plugin. */
	public void finish() {
		controller.pause().stop().destroy();
		idle();
	}

	/** What the plugins print to System.out (their debug lines) while the action runs. */
	public static String stdoutOf(Runnable action) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
