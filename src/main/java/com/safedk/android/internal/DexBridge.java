package com.safedk.android.internal;

import android.content.ContextWrapper;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.reporters.CrashReporter;

import java.util.HashMap;

/**
 * What the instrumented calls ask of SafeDK: whether their SDK is on, and a stand-in value when
 * it is off.
 */
public class DexBridge {

    /**
     * Before SafeDK has started no settings are read, so every SDK is on.
     */
    public static boolean isSDKEnabled(String sdk) {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK == null || safeDK.isSdkEnabled(sdk);
    }

    /**
     * Takes "sdk|signature"; starts measuring the signature only when the SDK is on, and tells
     * whether it is.
     */
    public static boolean startMeasureIfSDKEnabled(String sdkAndSignature) {
        int separator = sdkAndSignature.indexOf('|');
        String sdk = sdkAndSignature.substring(0, separator);
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, sdkAndSignature.substring(separator + 1));
        return true;
    }

    /**
     * A non-null object of the type a descriptor ("Ljava/util/Map;") names, made without side
     * effects: an empty map for a map type, a context bound to nothing for a Context, else an
     * instance from the class's no-argument constructor. Null when none can be made.
     */
    public static Object generateEmptyObject(String typeDescriptor) {
        try {
            Class<?> type = Class.forName(typeDescriptor.substring(1, typeDescriptor.length() - 1).replace('/', '.'));
            if (type.isAssignableFrom(HashMap.class)) {
                return new HashMap<>();
            }
            if (type.isAssignableFrom(ContextWrapper.class)) {
                return new ContextWrapper(null);
            }
            return type.getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            new CrashReporter().caughtException(t);
            return null;
        }
    }
}
