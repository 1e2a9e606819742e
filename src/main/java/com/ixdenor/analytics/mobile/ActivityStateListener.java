/*
 * Exposes a tracked activity, whether it is active, and callback registration.
 */
package com.ixdenor.analytics.mobile;

import android.app.Activity;

interface ActivityStateListener {
    boolean isActive();

    void registerCallbacks();

    Activity getActivity();
}
