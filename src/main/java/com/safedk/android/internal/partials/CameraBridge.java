package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

import com.safedk.android.SafeDK;

import java.util.Arrays;
import java.util.List;

/**
 * The camera switch of each SDK, read by the *CameraBridge classes.
 */
public class CameraBridge {

    private static final List<String> CAMERA_ACTIONS = Arrays.asList(
            MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE_SECURE,
            MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
            MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, MediaStore.INTENT_ACTION_VIDEO_CAMERA);

    public static boolean isCameraEnabled(String sdk) {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK == null || safeDK.isPermissionEnabled(sdk, "camera");
    }

    /**
     * True for an intent whose action asks for the camera (take a picture or a video, open the
     * camera app).
     */
    public static boolean isIntentCameraAction(Intent intent) {
        return intent != null && CAMERA_ACTIONS.contains(intent.getAction());
    }
}
