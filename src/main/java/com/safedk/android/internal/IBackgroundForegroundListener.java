package com.safedk.android.internal;

/**
 * Told when the app's first activity starts (foreground) and when its last one stops (background).
 */
public interface IBackgroundForegroundListener {

    void onBackground();

    void onForeground();
}
