package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;

/**
 * One ad found in a network's response. A banner can also carry the hash of its content, so that
 * the WebView it is loaded into can be linked to it.
 */
public class CreativeInfo {

    private final BrandSafetyUtils.AdType adType;
    private final String id;
    private final String creativeId;
    private final String clickUrl;
    private final String videoUrl;
    private int contentHashCode;
    private volatile String webViewAddress;

    public CreativeInfo(BrandSafetyUtils.AdType adType, String id, String creativeId, String clickUrl, String videoUrl) {
        this.adType = adType;
        this.id = id;
        this.creativeId = creativeId;
        this.clickUrl = clickUrl;
        this.videoUrl = videoUrl;
    }

    public BrandSafetyUtils.AdType getAdType() {
        return adType;
    }

    public String getId() {
        return id;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The content a banner will load into its WebView; its String.hashCode is what
     * CreativeInfoManager.onDataLoadedToWebView matches.
     */
    public void setContent(String content) {
        contentHashCode = content == null ? 0 : content.hashCode();
    }

    /** 0 when no content is known. */
    public int getContentHashCode() {
        return contentHashCode;
    }

    public String getWebViewAddress() {
        return webViewAddress;
    }

    public void setWebViewAddress(String webViewAddress) {
        this.webViewAddress = webViewAddress;
    }

    @Override
    public String toString() {
        return "CreativeInfo{adType=" + adType + ", id=" + id + ", creativeId=" + creativeId + ", clickUrl=" + clickUrl
                + ", videoUrl=" + videoUrl + ", webViewAddress=" + webViewAddress + "}";
    }
}
