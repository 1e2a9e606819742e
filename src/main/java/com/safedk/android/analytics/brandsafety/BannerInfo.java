package com.safedk.android.analytics.brandsafety;

import android.os.SystemClock;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils.AdType;

/**
 * One banner seen in a WebView: its screenshot hash, where it was seen, and the touch and click
 * data attached to it. A new banner waits for its second screenshot.
 */
public class BannerInfo {
    private String hashValue;
    private final String sdk;
    final String webViewAddress;
    final String activityAddress;
    final AdType adType;
    boolean shouldTakeSecondPicture = true;
    long touchTimestamp;
    /** When it was seen, for the event (wall clock) and for its age (elapsed realtime). */
    final long timestamp = System.currentTimeMillis();
    final long seenRealtime = SystemClock.elapsedRealtime();
    /** Set once its impression has gone to the stats, so later reports carry clicks only. */
    boolean impressionReported;
    private String clickUrl;
    private boolean clicked;
    private String creativeId;
    private String placementId;
    private boolean internalBrowser;
    private String fileName;
    private int fileSize;

    public BannerInfo(String hashValue, String sdk, String webViewAddress, String activityAddress, AdType adType) {
        this.hashValue = hashValue;
        this.sdk = sdk;
        this.webViewAddress = webViewAddress;
        this.activityAddress = activityAddress;
        this.adType = adType;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * A later URL replaces the earlier one; clicked=false leaves an earlier click in place.
     */
    public void setClickUrl(String clickUrl, boolean clicked) {
        this.clickUrl = clickUrl;
        if (clicked) {
            this.clicked = true;
        }
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setIsClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public boolean isInternalBrowser() {
        return internalBrowser;
    }

    public void setInternalBrowser() {
        this.internalBrowser = true;
    }

    public void setTouchTimestamp(long touchTimestamp) {
        this.touchTimestamp = touchTimestamp;
    }

    public String getSdk() {
        return sdk;
    }

    public String getFileName() {
        return fileName;
    }

    void setFile(String fileName, int fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    int getFileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return "BannerInfo{hash=" + hashValue + ", sdk=" + sdk + ", webView=" + webViewAddress + ", activity="
                + activityAddress + ", type=" + adType + ", secondPicture=" + shouldTakeSecondPicture + ", clickUrl="
                + clickUrl + ", clicked=" + clicked + "}";
    }
}
