/*
 * Posts a brand-safety report as a JSON body to the API base URL plus a fixed path and logs the
 * response code. Any exception is logged and swallowed, so callers never see one.
 */
package com.safedk.android.analytics.brandsafety;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a brand-safety report (an uploaded image's details) to the API server.
 */
public class BrandSafetyReporter {
    private static final String TAG = "BrandSafetyReporter";
    private static final String URL_SUFFIX = "/api/v1/apps/brand_safety/";
    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * POSTs the JSON to the API URL. A null report (a failed upload) sends nothing.
     */
    public static void reportToServer(JSONObject report) {
        if (report == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            String requestUrl = SafeDK.getInstance().getApiURL() + URL_SUFFIX;
            Logger.d(TAG, "Reporting to " + requestUrl + ": " + report);
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Required before getOutputStream, which otherwise refuses to hand out a request body
            // stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                out.write(report.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Waits for the server's answer. The status is only logged, so a non-2xx reply is not
            // treated as a failure.
            Logger.d(TAG, "Report response code " + connection.getResponseCode());
        } catch (Exception e) {
            Logger.e(TAG, "Failed to report to server", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
