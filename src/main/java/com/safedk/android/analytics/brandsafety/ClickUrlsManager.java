package com.safedk.android.analytics.brandsafety;

import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the click URLs reported for each banner hash.
 */
public class ClickUrlsManager {
    private static final String TAG = "ClickUrlsManager";
    private static final ClickUrlsManager instance = new ClickUrlsManager();

    private final Map<String, Set<String>> clickUrlsByHash = new HashMap<>();

    public static ClickUrlsManager getInstance() {
        return instance;
    }

    /**
     * A Google Play or market URL keeps only its "id" parameter, an App Store URL (whose app id is
     * in its path) loses its whole query. Any other URL is returned as it is.
     */
    public static String trimQueryParametersIfAppStoreUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || uri.getQuery() == null) {
            return url;
        }
        String withoutQuery = url.substring(0, url.indexOf('?'));
        if (host.equals("play.google.com") || "market".equals(uri.getScheme())) {
            String appId = uri.getQueryParameter("id");
            return appId == null ? withoutQuery : withoutQuery + "?id=" + appId;
        }
        if (host.equals("itunes.apple.com") || host.equals("apps.apple.com")) {
            return withoutQuery;
        }
        return url;
    }

    public synchronized void logUrl(String url, String hash) {
        Set<String> urls = clickUrlsByHash.get(hash);
        if (urls == null) {
            urls = new LinkedHashSet<>();
            clickUrlsByHash.put(hash, urls);
        }
        urls.add(url);
        Logger.d(TAG, "click url of banner " + hash + ": " + url);
    }
}
