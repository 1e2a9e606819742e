/*
 * Application-wide lifecycle callbacks narrowed to one activity: each event is compared by
 * reference with the activity ActivityState holds at that moment before started is touched. The
 * tracked activity is read again on every event, so replacing it in ActivityState takes effect at
 * once without registering again.
 */
package com.ixdenor.analytics.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps ActivityState.started: true while its Activity is started or resumed, false once it stops or
 * is destroyed. Other activities change nothing.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityState state;

    ActivityCallbacks(ActivityState state) {
        this.state = state;
    }

    /**
     * A null argument never matches, so when state.activity yields null no event counts.
     */
    private boolean isTracked(Activity activity) {
        return activity != null && activity == state.activity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isTracked(activity)) state.started = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also sets it, so started becomes true even if the start event came before this
        // activity was tracked.
        if (isTracked(activity)) state.started = true;
    }

    /**
     * Pausing leaves started true; only stop or destroy clears it.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isTracked(activity)) state.started = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy clears it as well, in case no stop was seen for the tracked activity.
        if (isTracked(activity)) state.started = false;
    }
}
