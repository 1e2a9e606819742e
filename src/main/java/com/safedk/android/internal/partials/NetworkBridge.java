package com.safedk.android.internal.partials;

import android.net.Uri;
import android.webkit.WebView;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.NetworkStatsEvent;
import com.safedk.android.utils.Logger;

/**
 * The network switch of each SDK and the record of its requests, used by the *NetworkBridge
 * classes.
 */
public class NetworkBridge {

    private static final String TAG = "NetworkBridge";

    public static boolean isNetworkEnabled(String sdk) {
        SafeDK safeDK = SafeDK.getInstance();
        return safeDK == null || safeDK.isPermissionEnabled(sdk, "network");
    }

    /**
     * Records one request of the SDK: its latency from startTime (milliseconds) to now, its URL's
     * host, and the URL's scheme as the request type.
     */
    public static void monitorRequest(String sdk, long startTime, String url) {
        long latency = System.currentTimeMillis() - startTime;
        Logger.d(TAG, sdk + " request " + url + " took " + latency + " ms");
        StatsCollector.getInstance().addEvent(new NetworkStatsEvent(sdk, Uri.parse(url).getScheme(), latency, url));
    }

    public static void logWebviewLoadURLRequest(WebView webView, String url) {
        Logger.d(TAG, "WebView " + webView + " loads " + url);
    }

    public static void logWebviewPageFinished(WebView webView, String url, String sdk) {
        Logger.d(TAG, sdk + " WebView " + webView + " finished loading " + url);
    }
}
