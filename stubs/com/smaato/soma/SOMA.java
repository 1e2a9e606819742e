// Stands in for the Smaato SDK: SOMA, the SDK's entry point.
package com.smaato.soma;

import android.app.Application;
import android.util.Log;

public final class SOMA {
    static final String TAG = "SOMA";

    private SOMA() {
    }

    public static void init(Application application) {
        Log.i(TAG, "initialised with " + application.getPackageName());
    }
}
