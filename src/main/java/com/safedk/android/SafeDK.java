/*
 * Process-wide holder of the monitor's settings and brand-safety finders. start builds a new
 * instance from the stored settings JSON, publishes it through the static field, starts lifecycle
 * tracking, then attaches a BannerFinder with one AdAggregator each for banners and medium
 * rectangles, plus an InterstitialFinder. Callers reach the published instance through getInstance
 * and ask isSdkEnabled or isPermissionEnabled, which match each listed name against the SDK name
 * or any package beneath it. getInstance returns null until start has run.
 */
package com.safedk.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.safedk.android.analytics.brandsafety.AdAggregator;
import com.safedk.android.analytics.brandsafety.BannerFinder;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils.AdType;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK monitor. Started with the app; holds the settings (what its server would send) and the
 * brand-safety finders.
 * <p>
 * The settings are one JSON object under "settings" in the "SafeDK" preferences, for example
 * {"disabledSdks":["com.google.firebase"], "disabledPermissions":{"com.smaato":["files","network"]},
 * "sendJsonWhenNoCreativeId":true, "apiUrl":"http://...", "imageUploadUrl":"http://.../upload",
 * "appUid":"...", "userId":"..."}. None stored means every SDK and permission on. An SDK name
 * covers the packages under it: "com.google.firebase" also names "com.google.firebase.crash".
 */
public class SafeDK {

    private static final String TAG = "SafeDK";
    private static final String PREFERENCES = "SafeDK";
    private static final String SETTINGS = "settings";
    private static final String APP_UID = "appUid";
    private static final String USER_ID = "userId";
    private static final int AWS_UPLOAD_TIMEOUT = 30000;

    /**
     * Replaced on each start; getInstance reads it without taking the lock.
     */
    private static SafeDK instance;

    private final Context context;
    private final Set<String> disabledSdks = new HashSet<>();
    private final Map<String, Set<String>> disabledPermissions = new HashMap<>();
    private boolean sendJsonWhenNoCreativeId;
    private String apiUrl;
    private String imageUploadUrl;
    private String appUid;
    private String userId;
    private BannerFinder bannerFinder;
    private InterstitialFinder interstitialFinder;

    private SafeDK(Context context) {
        this.context = context;
    }

    /**
     * Reads the settings, (re)starts the lifecycle tracking on the app's activities and creates
     * the banner and interstitial finders. Calling it again reads the settings again.
     */
    public static synchronized void start(Context context) {
        // Keeping the application context stops the singleton from holding an activity; the
        // Application cast below depends on it.
        Context appContext = context.getApplicationContext();
        SafeDK safeDK = new SafeDK(appContext);
        safeDK.readSettings();
        // Published before the finders are created, so a reader between here and the end of start
        // sees null finders.
        instance = safeDK;
        Logger.d(TAG, "Started, disabled SDKs " + safeDK.disabledSdks + ", disabled permissions " + safeDK.disabledPermissions);
        // The cast throws ClassCastException if the application context is not an Application.
        LifecycleManager.getInstance().start((Application) appContext);
        // One aggregator for each in-page ad shape; interstitials have their own finder.
        Map<AdType, AdAggregator> aggregators = new HashMap<>();
        aggregators.put(AdType.BANNER, new AdAggregator(AdType.BANNER));
        aggregators.put(AdType.MEDIUMRECTANGLE, new AdAggregator(AdType.MEDIUMRECTANGLE));
        safeDK.bannerFinder = new BannerFinder(BannerFinder.DEFAULT_SCAN_INTERVAL_MS, BannerFinder.DEFAULT_TICK_TIME,
                AWS_UPLOAD_TIMEOUT, BannerFinder.BANNER_DIMENSION_MAX_SIZE, aggregators, new HashMap<>());
        safeDK.interstitialFinder = new InterstitialFinder();
    }

    public static SafeDK getInstance() {
        return instance;
    }

    private void readSettings() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONObject settings;
        try {
            // A missing entry parses as {}, so both lists stay empty and each opt call below falls
            // back to its default.
            settings = new JSONObject(preferences.getString(SETTINGS, "{}"));
        } catch (JSONException e) {
            // Malformed JSON is logged and handled the same as having no settings.
            Logger.e(TAG, "Unreadable settings, all SDKs on", e);
            settings = new JSONObject();
        }
        JSONArray sdks = settings.optJSONArray("disabledSdks");
        // An absent value, or one that is not an array, leaves disabledSdks empty.
        for (int i = 0; sdks != null && i < sdks.length(); i++) {
            disabledSdks.add(sdks.optString(i));
        }
        JSONObject permissions = settings.optJSONObject("disabledPermissions");
        if (permissions != null) {
            for (Iterator<String> it = permissions.keys(); it.hasNext(); ) {
                String sdk = it.next();
                Set<String> off = new HashSet<>();
                // A key whose value is not an array gets an empty set, which disables nothing for
                // that SDK.
                JSONArray list = permissions.optJSONArray(sdk);
                for (int i = 0; list != null && i < list.length(); i++) {
                    off.add(list.optString(i));
                }
                disabledPermissions.put(sdk, off);
            }
        }
        sendJsonWhenNoCreativeId = settings.optBoolean("sendJsonWhenNoCreativeId", true);
        // Absent URLs become empty strings rather than null.
        apiUrl = settings.optString("apiUrl", "");
        imageUploadUrl = settings.optString("imageUploadUrl", "");
        // An id given in the settings wins and is not saved; otherwise one is generated once and
        // reused on later starts through the same preferences.
        appUid = settings.has(APP_UID) ? settings.optString(APP_UID) : keptId(preferences, APP_UID);
        userId = settings.has(USER_ID) ? settings.optString(USER_ID) : keptId(preferences, USER_ID);
    }

    /**
     * An id made the first time it is asked for and kept in the preferences from then on.
     */
    private static String keptId(SharedPreferences preferences, String name) {
        // Stored under its own key next to the settings, not inside the settings JSON.
        String id = preferences.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences hold the id at
            // once, so a second call returns the same value.
            preferences.edit().putString(name, id).apply();
        }
        return id;
    }

    /**
     * True when the name is the listed one or a package under it.
     */
    private static boolean covers(String listed, String sdk) {
        // The required dot keeps "com.smaato" from covering "com.smaatoads" while still covering
        // "com.smaato.sdk".
        return sdk.equals(listed) || sdk.startsWith(listed + ".");
    }

    /**
     * Any covering entry disables the SDK; a null sdk throws NullPointerException inside covers.
     */
    public boolean isSdkEnabled(String sdk) {
        for (String disabled : disabledSdks) {
            if (covers(disabled, sdk)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every covering entry is checked, so a permission disabled for a parent package also applies
     * to its subpackages; with {"com.smaato":["files"]}, ("com.smaato.sdk","files") gives false
     * and ("com.smaato.sdk","network") gives true.
     */
    public boolean isPermissionEnabled(String sdk, String permission) {
        for (Map.Entry<String, Set<String>> entry : disabledPermissions.entrySet()) {
            if (covers(entry.getKey(), sdk) && entry.getValue().contains(permission)) {
                return false;
            }
        }
        return true;
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * Null until start has created the finders.
     */
    public BannerFinder getBannerFinder() {
        return bannerFinder;
    }

    public InterstitialFinder getInterstitialFinder() {
        return interstitialFinder;
    }

    /**
     * True unless the settings set it to false.
     */
    public boolean shouldSendJsonWhenNoCreativeId() {
        return sendJsonWhenNoCreativeId;
    }

    public String getApiURL() {
        return apiUrl;
    }

    public String getImageUploadURL() {
        return imageUploadUrl;
    }

    public String getAppUid() {
        return appUid;
    }

    public String getUserId() {
        return userId;
    }
}
