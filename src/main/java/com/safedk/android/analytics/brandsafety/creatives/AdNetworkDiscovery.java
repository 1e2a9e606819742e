package com.safedk.android.analytics.brandsafety.creatives;

import java.util.List;

/**
 * What CreativeInfoManager needs from one ad network: the URLs to follow and how to read them.
 */
public interface AdNetworkDiscovery {

    /** URLs whose response bodies hold ads. */
    List<String> registerInputStreamUrls();

    /** URLs whose request bodies tell that an ad is shown. */
    List<String> registerOutputStreamUrls();

    /** GET URLs that tell that an ad is shown. */
    List<String> registerGetUrlPrefixes();

    /** The creatives in a response body, or null when it holds none. */
    List<CreativeInfo> generateInfo(String value);

    /** The ad id in a request body or URL, or null when it holds none. */
    String getAdIdFromStream(String value);
}
