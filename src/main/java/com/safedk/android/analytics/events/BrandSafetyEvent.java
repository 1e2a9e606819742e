/*
 * Builds brand-safety impression and click records for ad creatives. The long constructor trims
 * the click URL through ClickUrlsManager and hashes it with MD5. It turns the clicked and
 * already-recorded flags into click and impression counts of 0 or 1, and it logs a clicked,
 * non-empty URL with the ad hash to the ClickUrlsManager singleton. getKey concatenates nearly
 * every descriptive field, so events that differ in any of them get separate keys. toJson writes
 * the fields under the public key constants and leaves out several of them when they hold default
 * values.
 */
package com.safedk.android.analytics.events;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.ClickUrlsManager;
import com.safedk.android.analytics.events.base.StatsEvent;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad impression or click for brand-safety reporting. Events with equal keys are merged by
 * summing count and clicks.
 */
public class BrandSafetyEvent extends StatsEvent implements Serializable{

    //Event keys
    public static final String AD_COUNT = "count";
    public static final String AD_HASH_VALUE= "hash";
    public static final String AD_TYPE = "adType";
    public static final String AD_CLICKS = "clicks";
    public static final String AD_CLICK_URL = "clickUrl";
    public static final String AD_CLICK_URL_MD5 = "clickUrlMd5";
    public static final String AD_IMAGES_TAKEN = "imagesTaken";
    public static final String AD_CREATIVE_ID = "creativeId";
    public static final String AD_VIDEO_URL = "videoUrl";
    public static final String AD_PLACEMENT_ID = "placementId";
    public static final String AD_INTERNAL_BROWSER = "isInternalBrowser";
    public static final String AD_AUTO_REDIRECT = "isAutoRedirect";
    public static final String AD_AUTO_REDIRECT_DURATION = "autoRedirectDuration";
    public static final String AD_SIZE = "fileSize";
    public static final String AD_MAX_UNIFORM_PIXEL = "maxUniformPixel";
    public static final String AD_SHOULD_TAKE_SECOND_SCREENSHOT = "shouldTakeSecondScreenshot";
    public static final String IS_BANNER_TOUCHED = "isBannerTouched";


    private static final String TAG = "BrandSafetyEvent";
    private String hashValue;
    private String type;
    /**
     * 0 or 1 for a new event, then the sum of all merged events' clicks.
     */
    private int clicks;
    private String clickUrl;
    private String clickUrlMd5;
    private int imagesTaken;
    private String creativeId;
    private String videoUrl;
    /**
     * Impressions: 0 when the constructor is told the impression was already recorded, otherwise
     * 1; summed on aggregation.
     */
    private int count;
    private String placementId;
    private boolean isInternalBrowser;
    private boolean isAutoRedirect;
    /**
     * Always part of the key, but written to JSON only when isAutoRedirect is true.
     */
    private long isAutoRedirectDuration;
    private int fileSize;
    private int maxUniformPixel;
    private boolean shouldTakeSecondScreenshot = false;
    private boolean isBannerTouched = false;

    private static final long serialVersionUID = 0L; // change!! if this class changes over time

    public BrandSafetyEvent(String sdkClass, String hashValue, String type, int imagesTaken,
                            boolean clicked, String clickUrl, String creativeId, String videoUrl,
                            String placementId, boolean isInternalBrowser, boolean isAutoRedirect,
                            long isAutoRedirectDuration, int fileSize, int maxUniformPixel,
                            long timeStamp, boolean shouldTakeSecondScreenshot,
                            boolean isBannerTouched, boolean wasImpressionAlreadyRecorded) {
        super(sdkClass, StatsCollector.EventType.BrandSafety);
        // A positive timeStamp replaces the inherited timestamp after Utils.toSeconds; zero or
        // negative, as the short constructor passes, keeps the parent's value.
        if (timeStamp > 0){
            this.timestamp = Utils.toSeconds(timeStamp);
        }
        this.hashValue = hashValue;
        this.type = type;

        // The trimmed URL, not the raw one, is stored, hashed and logged, so URLs that differ only
        // in what trimQueryParametersIfAppStoreUrl removes get the same clickUrlMd5 and key.
        this.clickUrl = ClickUrlsManager.trimQueryParametersIfAppStoreUrl(clickUrl);
        this.clickUrlMd5 = calcMD5(this.clickUrl);
        this.creativeId = creativeId;
        this.videoUrl = videoUrl;
        this.placementId = placementId;
        this.clicks = clicked ? 1 : 0;
        // An already recorded impression contributes 0 here, so a click-only event raises clicks
        // on aggregation without raising count.
        this.count = wasImpressionAlreadyRecorded ? 0 :1;
        this.imagesTaken = imagesTaken;
        this.isInternalBrowser = isInternalBrowser;
        this.isAutoRedirect = isAutoRedirect;
        this.isAutoRedirectDuration = isAutoRedirectDuration;
        this.fileSize = fileSize;
        this.maxUniformPixel = maxUniformPixel;

        // Only clicks that carry a URL are logged; the null check runs first so isEmpty is never
        // called on null.
        if(this.clickUrl != null && !this.clickUrl.isEmpty() && clicked){
            ClickUrlsManager.getInstance().logUrl(this.clickUrl, hashValue);
        }

        this.shouldTakeSecondScreenshot = shouldTakeSecondScreenshot;
        this.isBannerTouched = isBannerTouched;
    }

    /**
     * Short form for events without creative detail: every other field gets zero, null or false,
     * and timeStamp 0 keeps the inherited timestamp.
     */
    public BrandSafetyEvent(String sdkClass, String hashValue, String type, boolean clicked,
                            String clickUrl){
        this(sdkClass, hashValue, type, 0, clicked, clickUrl, null, null, null, false, false, 0,
                0, 0, 0, false,false, false);
    }

    @Override
    public StatsCollector.EventType getType() {
        return StatsCollector.EventType.BrandSafety;
    }

    @Override
    public String getKey() {
        // Measured values such as fileSize and maxUniformPixel are part of the key, so the same ad
        // with a different size gets a separate key; null fields are appended as the text "null".
        StringBuilder key = new StringBuilder();

        key.append(getType());
        key.append(sdk);

        key.append(hashValue);
        key.append(type);
        key.append(type);
        key.append(clickUrlMd5);
        key.append(creativeId);
        key.append(videoUrl);
        key.append(placementId);

        key.append(isInternalBrowser);
        key.append(isAutoRedirect);
        key.append(isAutoRedirectDuration);
        key.append(fileSize);
        key.append(maxUniformPixel);
        // imagesTaken and the two flags below are appended only when set, so default values leave
        // the key unchanged: imagesTaken 0 adds nothing, while 2 appends "2".
        if(imagesTaken > 0){
            key.append(imagesTaken);
        }
        key.append(toWholeNearestJavaMinute());
        if(shouldTakeSecondScreenshot){
            key.append(shouldTakeSecondScreenshot);
        }
        if(isBannerTouched){
            key.append(isBannerTouched);
        }

        return key.toString();
    }

    @Override
    public void doAggregation(StatsEvent otherEvent) {
        // The other event is of the same type

        this.count = this.count + ((BrandSafetyEvent) otherEvent).count;
        // The cast throws unless the other event is a BrandSafetyEvent. Counts are summed like
        // clicks, so a click on an impression already recorded adds no impression.
        this.clicks = this.clicks + ((BrandSafetyEvent) otherEvent).clicks;

    }

    @Override
    public JSONObject toJson() {
        JSONObject j = null;
        try {
            j = super.toJson();

            j.put(AD_HASH_VALUE, hashValue);
            j.put(AD_TYPE, type);
            // Optional entries appear only when not default: imagesTaken above 0,
            // autoRedirectDuration when isAutoRedirect is true, and the screenshot and banner
            // flags when true.
            if(imagesTaken > 0){
                j.put(AD_IMAGES_TAKEN, imagesTaken);
            }
            j.put(AD_COUNT, count);
            j.put(AD_CLICKS, clicks);
            // With org.json, putting a null value removes the name, so a null clickUrl,
            // creativeId, videoUrl or placementId is absent from the JSON rather than written as
            // null.
            j.put(AD_CLICK_URL, clickUrl);
            j.put(AD_CLICK_URL_MD5, clickUrlMd5);
            j.put(AD_CREATIVE_ID, creativeId);
            j.put(AD_VIDEO_URL, videoUrl);
            j.put(AD_PLACEMENT_ID, placementId);
            j.put(AD_INTERNAL_BROWSER, isInternalBrowser);
            j.put(AD_AUTO_REDIRECT, isAutoRedirect);
            if(isAutoRedirect) {
                j.put(AD_AUTO_REDIRECT_DURATION, isAutoRedirectDuration);
            }
            j.put(AD_SIZE, fileSize);
            j.put(AD_MAX_UNIFORM_PIXEL, maxUniformPixel);
            if(shouldTakeSecondScreenshot){
                j.put(AD_SHOULD_TAKE_SECOND_SCREENSHOT, shouldTakeSecondScreenshot);
            }
            if(isBannerTouched){
                j.put(IS_BANNER_TOUCHED, true);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create JSON for event", e);
        }
        return j;
    }

    /**
     * calculate md5 for string
     * @param str String to hash
     * @return md5 value
     */
    private String calcMD5(String str) {
        // Returns null for null input or when the MD5 algorithm is unavailable; otherwise it
        // returns the digest as lowercase hexadecimal.
        if(str != null) {
            String retStr = null;
            try {
                MessageDigest md5;
                try {
                    md5 = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    Logger.e(TAG, "Failed to get hash value", e);
                    return retStr;
                }

                // getBytes uses the platform default charset, so the hash depends on that encoding
                // for non-ASCII URLs.
                md5.update(str.getBytes());

                byte byteData[] = md5.digest();
                // Signum 1 makes the number non-negative, so no minus sign appears; toString(16)
                // drops leading zeros, so a digest whose first byte is 0x0a yields a string
                // starting with "a" and shorter than 32 characters.
                BigInteger hashInt = new BigInteger(1,byteData);
                retStr = hashInt.toString(16);

            } catch (Throwable t){
            }
            return retStr;
        } else {
            return null;
        }
    }

}
