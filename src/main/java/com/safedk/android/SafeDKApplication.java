package com.safedk.android;

import android.app.Application;

/**
 * The app class the manifest names, so SafeDK starts with the app.
 */
public class SafeDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SafeDK.start(this);
    }
}
