/*
 * Lets one ad SDK register sensor listeners, refusing only accelerometer listeners while the
 * accelerometer gate for its key is closed.
 */
package com.safedk.android.internal.partials;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.safedk.android.utils.Logger;

public class StartAppAccelerometerBridge {

    public static boolean sensorManagerRegisterListener(SensorManager targetInstance, SensorEventListener listener, Sensor sensor,
                                                        int samplingPeriodUs) {
        Logger.d("StartAppAccelerometer|SafeDK: Partial-Accelerometer> Lcom/safedk/android/internal/partials/StartAppAccelerometerBridge;->sensorManagerRegisterListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z");
        // Registration is refused only when both conditions hold: the gate is closed and
        // isSensorAccelerometer accepts the sensor. Any other sensor still registers with the gate
        // closed, and a refusal returns false, as registerListener does on failure.
        return !AccelerometerBridge.isAccelerometerEnabled("com.startapp") && AccelerometerBridge.isSensorAccelerometer(sensor) ?
                false : targetInstance.registerListener(listener, sensor, samplingPeriodUs);
    }
}
