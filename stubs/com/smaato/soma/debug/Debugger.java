// Stands in for the Smaato SDK: debug.Debugger, the SDK's debug switches.
package com.smaato.soma.debug;

import android.util.Log;

public final class Debugger {
    private Debugger() {
    }

    public static void enableCrashReporting(boolean enabled) {
        Log.i("SOMA", "crash reporting " + (enabled ? "on" : "off"));
    }
}
