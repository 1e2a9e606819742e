package com.safedk.android.analytics.brandsafety.creatives;

import android.text.TextUtils;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an interstitial/get response into one interstitial creative. The JSON body written to
 * interstitial/show names the ad id, which marks that ad as shown.
 */
public class ChartboostDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "ChartboostDiscovery";

    private static final String AD_ID = "ad_id";
    private static final String CREATIVE = "creative";
    private static final String LINK = "link";
    private static final String ASSETS = "assets";
    private static final String VIDEO_LANDSCAPE = "video-landscape";
    private static final String URL = "url";

    public List<String> registerInputStreamUrls() {
        return Arrays.asList("http://live.chartboost.com/interstitial/get", "https://live.chartboost.com/interstitial/get");
    }

    public List<String> registerOutputStreamUrls() {
        return Arrays.asList("http://live.chartboost.com/interstitial/show", "https://live.chartboost.com/interstitial/show");
    }

    public List<String> registerGetUrlPrefixes() {
        return Arrays.asList();
    }

    public List<CreativeInfo> generateInfo(String value) {
        try {
            JSONObject obj = new JSONObject(value);
            // A response without "ad_id" (a "no ad" answer) gives nothing. The other fields are
            // optional: with no "link" the click URL is null, so the raw response gets reported.
            String adId = obj.getString(AD_ID);
            if (!TextUtils.isEmpty(adId)) {
                String creativeId = obj.optString(CREATIVE, null);
                String link = obj.optString(LINK, null);
                JSONObject assets = obj.optJSONObject(ASSETS);
                JSONObject video = assets == null ? null : assets.optJSONObject(VIDEO_LANDSCAPE);
                String videoUrl = video == null ? null : video.optString(URL, null);
                Logger.d(TAG, "adId = " + adId + ", creativeId = " + creativeId + ", link = " + link + ", videoUrl = " + videoUrl);
                return Arrays.asList(new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, adId, creativeId, link, videoUrl));
            }
        } catch (JSONException je) {
            Logger.e(TAG, je.getMessage());
            Logger.e(TAG, value);
        }
        return null;
    }

    public String getAdIdFromStream(String value) {
        try {
            return new JSONObject(value).optString(AD_ID, null);
        } catch (JSONException je) {
            Logger.e(TAG, je.getMessage());
            return null;
        }
    }
}
