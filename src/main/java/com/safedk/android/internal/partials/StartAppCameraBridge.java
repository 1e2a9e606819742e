/*
 * Starts activities for one ad SDK, skipping only camera intents while its camera gate is closed.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class StartAppCameraBridge {

    public static void activityStartActivity(Context targetInstance, Intent intent) {
        Logger.d("StartAppCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/StartAppCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // A skipped intent is dropped silently, with no exception, so the caller cannot tell the
        // activity never started.
        if (CameraBridge.isCameraEnabled("com.startapp") || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }
    }
}
