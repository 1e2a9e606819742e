package com.safedk.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the one in the foreground (kept until it is destroyed or another
 * takes its place), and whether any is started. Listeners hear onForeground when the first
 * activity starts and onBackground when the last one stops.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "LifecycleManager";
    private static final LifecycleManager instance = new LifecycleManager();

    private final List<IBackgroundForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    private int startedActivities = 0;

    public static LifecycleManager getInstance() {
        return instance;
    }

    /**
     * (Re)starts following the application's activities. Listeners of an earlier start are told
     * the app left the foreground (so they stop their work) and dropped.
     */
    public synchronized void start(Application app) {
        if (!isInBackground()) {
            for (IBackgroundForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
        listeners.clear();
        if (app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            startedActivities = 0;
            foregroundActivity = new WeakReference<>(null);
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * A listener registered while the app is in the foreground hears onForeground at once.
     */
    public void registerBackgroundForegroundListener(IBackgroundForegroundListener listener) {
        listeners.add(listener);
        if (!isInBackground()) {
            listener.onForeground();
        }
    }

    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
        if (startedActivities++ == 0) {
            Logger.d(TAG, "App in foreground");
            for (IBackgroundForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /**
     * The foreground activity stays known when it stops: BannerFinder reads it when that activity
     * is destroyed.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            Logger.d(TAG, "App in background");
            for (IBackgroundForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Hands the destroy on to the banner finder before the activity is forgotten.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        SafeDK.getInstance().getBannerFinder().onActivityDestroyed(activity.toString());
        if (foregroundActivity.get() == activity) {
            foregroundActivity = new WeakReference<>(null);
        }
    }
}
