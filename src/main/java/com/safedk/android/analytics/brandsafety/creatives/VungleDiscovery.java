/*
 * Parses one ad network's ad-request responses into a single interstitial creative and pulls ad
 * ids out of tracking URLs. Only input streams from the two request-ad URLs are followed. While
 * parsing, the early playback tracking URLs are registered with the manager. A later GET to one of
 * those URLs then triggers the ad-id lookup through getAdIdFromStream.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.text.TextUtils;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VungleDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "VungleDiscovery";

    private static final String ID = "id";
    private static final String CALL_TO_ACT_DEST = "callToActionDest";
    private static final String CAMPAIGN = "campaign";
    private static final String URL = "url";
    private static final String TPAT = "tpat";
    private static final String PLAY_PERCENTAGE = "play_percentage";
    private static final String CHECKPOINT = "checkpoint";
    private static final String URLS = "urls";
    private static final String CHECKPOINT0 = "checkpoint.0";
    private static final String CHECKPOINT025 = "checkpoint.25";


    /**
     * Both the http and https forms are listed because the manager matches URLs exactly.
     */
    public List<String> registerInputStreamUrls() {
        return Arrays.asList("http://api.vungle.com/api/v4/requestAd", "https://api.vungle.com/api/v4/requestAd");
    }

    public List<String> registerOutputStreamUrls() {
        return Arrays.asList();
    }

    public List<String> registerGetUrlPrefixes() {
        return Arrays.asList();
    }

    /**
     * Returns a one-element list, or null when the body is not JSON, when id or callToActionDest
     * is missing, or when id is empty. Campaign, url and tpat are optional: a failure in any one
     * of them is logged and leaves that part null or unregistered.
     */
    public List<CreativeInfo> generateInfo(String value) {
        try {
            JSONObject obj = new JSONObject(value);
            String id = obj.getString(ID);
            if (!TextUtils.isEmpty(id)) {
                String callToActDest = obj.getString(CALL_TO_ACT_DEST);

                String creativeId = null;
                try {
                    String campaign = obj.getString(CAMPAIGN);
                    if (!TextUtils.isEmpty(campaign)) {
                        // The creative id is the second pipe-separated piece; for example, "a|b|c"
                        // gives "b", and "a" alone gives none.
                        String[] pieces = campaign.split("\\|");
                        if (pieces.length > 1) {
                            creativeId = pieces[1];
                        }
                    }
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                }
                String videoUrl = null;
                try {
                    videoUrl = obj.getString(URL);
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                    Logger.e(TAG, value);
                }

                try {
                    // Read with getString and parsed again, which handles both a nested object and
                    // JSON stored as text.
                    JSONObject tpat = new JSONObject(obj.getString(TPAT));
                    if (tpat.has(PLAY_PERCENTAGE)) {
                        JSONArray playPercentage = new JSONArray(tpat.getString(PLAY_PERCENTAGE));
                        for (int i = 0; i < playPercentage.length(); i++) {
                            JSONObject json = playPercentage.getJSONObject(i);
                            double checkpoint = json.getDouble(CHECKPOINT);
                            // Only checkpoints below the halfway mark register, and only the first
                            // URL of each; for example, 0 and 0.25 register while 0.5 and 0.75 do
                            // not. A throw inside this loop skips the remaining entries.
                            if (checkpoint < 0.5) {
                                JSONArray urls = new JSONArray(json.getString(URLS));
                                if (urls.length() > 0) {
                                    CreativeInfoManager.registerGetUrlToFollow(urls.getString(0));
                                }
                            }
                        }
                    } else {
                        // Without play_percentage, the 0 and 25 checkpoint keys are used instead,
                        // each one registered only if present.
                        if (tpat.has(CHECKPOINT0)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT0));
                        }
                        if (tpat.has(CHECKPOINT025)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT025));
                        }

                    }
                } catch (JSONException je) {
                    Logger.e(TAG, je.getMessage());
                    Logger.e(TAG, value);
                }

                Logger.d(TAG, "id = " + id);
                Logger.d(TAG, "callToActDest = " + callToActDest);
                Logger.d(TAG, "creativeId = " + creativeId);
                Logger.d(TAG, "videoUrl = " + videoUrl);

                CreativeInfo ci = new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, id, creativeId, callToActDest, videoUrl);
                return Arrays.asList(ci);
            }
        } catch (JSONException je) {
            Logger.e(TAG, je.getMessage());
            Logger.e(TAG, value);
        }

        return null;
    }

    public String getAdIdFromStream(String value) {
        String[] chunks = value.split("[?&]");
        for (String chunk : chunks) {
            if (chunk.startsWith("event_id=")) {
                return chunk.replace("event_id=", "");
            }
        }
        return null;
    }
}
