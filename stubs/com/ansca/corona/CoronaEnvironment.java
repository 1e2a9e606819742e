// Stands in for the Corona runtime's CoronaEnvironment (com.ansca.corona): the running
// CoronaActivity, the application context, and runtime listeners added to its runtime.
package com.ansca.corona;

import android.content.Context;

public final class CoronaEnvironment {
	private static CoronaActivity activity;
	private static Context applicationContext;

	private CoronaEnvironment() {
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		activity.runtime.listeners.add(listener);
	}

	static void started(CoronaActivity a) {
		activity = a;
		applicationContext = a.getApplicationContext();
	}

	static void exited(CoronaActivity a) {
		if (activity == a) activity = null;
	}
}
