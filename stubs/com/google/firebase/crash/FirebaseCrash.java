// Stands in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash), which no
// registry here serves: each call writes its data to the log, one line a call.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
	private static final String TAG = "FirebaseCrash";

	private FirebaseCrash() {
	}

	public static void log(String message) {
		Log.i(TAG, "log: " + message);
	}

	public static void report(Throwable throwable) {
		Log.e(TAG, "report: " + throwable);
	}
}
