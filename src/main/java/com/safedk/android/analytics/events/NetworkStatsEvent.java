/*
 * Aggregates network requests per SDK, tracking total latency and request count. The constructor
 * reduces the full URL to its host. The key combines type, sdk, background flag, request type, the
 * inherited technologyType and isRomaing, the host and the toWholeNearestJavaMinute value. Merging
 * sums latency and counts requests, so average latency is latency divided by requests; toJson
 * writes these, plus the host when one was parsed.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.analytics.events.base.StatsEventWithNetworkTechnology;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatsEvent extends StatsEventWithNetworkTechnology implements Serializable {

    private static final String TAG = "NetworkStatsEvent";

    public final static String REQUESTS_COUNTER = "requests";
    public final static String HOST_URL = "host";
    public final static String REQUEST_TYPE = "requestType";
    public final static String LATENCY = "latency";

    private final String requestType;
    private long latency;
    private int requests;
    private String hostUrl;

    //Do not change serialVersion, Invalidates the object on the file system
    private static final long serialVersionUID = 0L;

    private Set<String> urls = new HashSet<String>();

    public NetworkStatsEvent(String sdkClass, String requestType, long latency, String url) {
        super(sdkClass, StatsCollector.EventType.Network);
        this.requestType = requestType;
        this.latency = latency;
        this.hostUrl = getHostUrl(url);
        this.requests = 1;
    }

    long getLatency() {
        return latency;
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.Network;
    }

    @Override
    public String getKey() {
        return getType() + sdk + isBackground + requestType +
                technologyType + isRomaing + hostUrl + toWholeNearestJavaMinute();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // Latency is summed, not averaged: merging 120 into 80 gives latency 200 and requests 2.
        // requests grows by one per merge and ignores the other event's requests.
        latency += ((NetworkStatsEvent)otherEvent).getLatency();
        requests++;
    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();

            j.put("isBackground", isBackground);
            j.put(REQUEST_TYPE, requestType);
            j.put(LATENCY, latency);
            j.put(REQUESTS_COUNTER, requests);
            // The host is left out when the URL was null or could not be parsed.
            if(hostUrl != null) {
                j.put(HOST_URL, hostUrl);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;

    }

    /**
     * Returns only the host part of url, without scheme, port, path or query. Null input or a
     * MalformedURLException gives null, and any other Throwable is reported to a new CrashReporter
     * and also gives null.
     */
    private static String getHostUrl(String url) {
        String hostUrl = null;
        if(url != null) {
            try {
                URL netUrl = new URL(url);
                hostUrl = netUrl.getHost();
            } catch (MalformedURLException e) {
            } catch (Throwable t) {
                new CrashReporter().caughtException(t);
            }
        }

        return hostUrl;

    }
}
