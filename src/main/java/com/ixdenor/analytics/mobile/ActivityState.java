/*
 * Keeps weak references to one Activity and its Application, so holding this object does not keep
 * either alive. It reports the package-visible started flag as the activity's active status.
 * registerCallbacks registers an ActivityCallbacks built around this object with the Application.
 */
package com.ixdenor.analytics.mobile;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.ixdenor.analytics.mobile.base.asserts.Asserts;

import java.lang.ref.WeakReference;

class ActivityState implements ActivityStateListener {
    boolean started;
    final WeakReference<Application> application;
    final WeakReference<Activity> activity;
    final LogConfig settings;
    private boolean listening;

    ActivityState(Activity activity, LogConfig settings) {
        Asserts.checkNotNull(activity);
        if (settings.isDebugLoggingEnabled()) {
            Log.d("MoatActivityState", "Listening to Activity: " + (activity != null ? activity.getClass() + "@" + activity.hashCode() : "null"));
        }
        // The Application is taken from the activity at construction, so registerCallbacks can
        // reach it without a live Activity while the weak reference still holds.
        application = new WeakReference<>(activity.getApplication());
        this.activity = new WeakReference<>(activity);
        this.settings = settings;
        this.listening = false;
    }

    @Override
    public boolean isActive() {
        return started;
    }

    @Override
    public void registerCallbacks() {
        if (listening) return;
        ActivityCallbacks callbacks = new ActivityCallbacks(this);
        Application app = application.get();
        if (callbacks != null) {
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    @Override
    public Activity getActivity() {
        // Returns null once the Activity has been garbage collected.
        return activity.get();
    }
}
