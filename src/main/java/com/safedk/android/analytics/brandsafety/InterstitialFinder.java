package com.safedk.android.analytics.brandsafety;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per SDK, the creative of the interstitial that SDK is showing. A later creative of the
 * same SDK replaces it.
 */
public class InterstitialFinder {
    private static final String TAG = "InterstitialFinder";

    private final Map<String, CreativeInfo> shownCreativeInfos = new ConcurrentHashMap<>();

    public void setCreativeInfoDetails(String sdkPackageName, CreativeInfo creativeInfo) {
        Logger.d(TAG, "interstitial of " + sdkPackageName + " shown: " + creativeInfo);
        shownCreativeInfos.put(sdkPackageName, creativeInfo);
    }

    /** The creative of the interstitial the SDK is showing, or null when none is known. */
    public CreativeInfo getCreativeInfo(String sdkPackageName) {
        return shownCreativeInfos.get(sdkPackageName);
    }
}
