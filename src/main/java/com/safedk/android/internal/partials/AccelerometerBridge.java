package com.safedk.android.internal.partials;

import android.hardware.Sensor;

import com.safedk.android.SafeDK;

/**
 * The accelerometer switch of each SDK, read by the *AccelerometerBridge classes.
 */
public class AccelerometerBridge {

    public static boolean isAccelerometerEnabled(String sdk) {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK == null || safeDK.isPermissionEnabled(sdk, "accelerometer");
    }

    public static boolean isSensorAccelerometer(Sensor sensor) {
        return sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER;
    }
}
