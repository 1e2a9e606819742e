/*
 * Turns a caught throwable into a JSON report of its class name, message and full printed stack
 * trace. It then files the report with the stats collector as a caught-crash event under the
 * monitor's own package name.
 */
package com.safedk.android.analytics.reporters;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.CaughtCrashEvent;
import com.safedk.android.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what SafeDK's own code catches, as a CaughtCrashEvent of the monitor itself.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final String SDK = "com.safedk";

    public static final String EXCEPTION = "exception";
    public static final String MESSAGE = "message";
    public static final String STACK_TRACE = "stackTrace";

    public void caughtException(Throwable throwable) {
        Logger.e(TAG, "Caught exception", throwable);
        JSONObject report = new JSONObject();
        try {
            report.put(EXCEPTION, throwable.getClass().getName());
            // A null message leaves the key out, since JSONObject.put removes a key given null.
            report.put(MESSAGE, throwable.getMessage());
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            report.put(STACK_TRACE, stack.toString());
        } catch (JSONException e) {
            // The event below is still added even when building a field fails, carrying whichever
            // fields were set.
            Logger.e(TAG, "Failed to create the crash report", e);
        }
        StatsCollector.getInstance().addEvent(new CaughtCrashEvent(SDK, report));
    }
}
