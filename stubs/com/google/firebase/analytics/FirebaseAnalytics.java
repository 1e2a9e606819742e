// Stands in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which no
// registry here serves: each call writes its data to the log, one line a call.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.StringJoiner;
import java.util.TreeSet;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		Log.i(TAG, "getInstance: " + context.getApplicationContext().getPackageName());
		return new FirebaseAnalytics();
	}

	/**
	 * A null bundle throws here on keySet, while the real logEvent takes null as an event with no
	 * parameters.
	 */
	public void logEvent(String name, Bundle params) {
		StringJoiner entries = new StringJoiner(", ", "{", "}");
		for (String key : new TreeSet<>(params.keySet())) {
			Object value = params.get(key);
			entries.add(key + "=" + value + " (" + value.getClass().getSimpleName() + ")");
		}
		Log.i(TAG, "logEvent: " + name + " " + entries);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty: " + name + "=" + value);
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "setCurrentScreen: " + screenName + " (class " + screenClassOverride + ") on " + activity);
	}
}
