package com.safedk.android.analytics.brandsafety;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils.AdType;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The banners of one AdType: those seen on screen, by WebView address, and those whose image is
 * saved and waits for the server's upload or discard, by hash.
 */
public class AdAggregator {
    private static final String TAG = "AdAggregator";
    private static final String IMAGES_DIR = "SafeDKBrandSafety";
    private static final String IMAGE_SUFFIX = ".png";

    private final AdType adType;
    private final Map<String, BannerInfo> bannersByAddress = new ConcurrentHashMap<>();
    private final Map<String, BannerInfo> bannersToUpload = new ConcurrentHashMap<>();

    public AdAggregator(AdType adType) {
        this.adType = adType;
    }

    /**
     * Images are stored as "hash_sdk.png" in a folder of this AdType in the app's files.
     */
    private File getImagesDir() {
        return new File(new File(SafeDK.getInstance().getApplicationContext().getFilesDir(), IMAGES_DIR), adType.name());
    }

    /**
     * Takes back the images saved before the app last stopped, so they can still be uploaded or
     * discarded.
     */
    public void restoreImagesForUpload() {
        try {
            File[] files = getImagesDir().listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName();
                int separator = name.indexOf('_');
                if (separator > 0 && name.endsWith(IMAGE_SUFFIX)) {
                    String hash = name.substring(0, separator);
                    String sdk = name.substring(separator + 1, name.length() - IMAGE_SUFFIX.length());
                    BannerInfo banner = new BannerInfo(hash, sdk, null, null, adType);
                    banner.shouldTakeSecondPicture = false;
                    banner.setFile(file.getAbsolutePath(), (int) file.length());
                    bannersToUpload.put(hash, banner);
                }
            }
            Logger.d(TAG, adType + " images restored for upload: " + bannersToUpload.keySet());
        } catch (Exception e) {
            Logger.e(TAG, "Failed to restore images for upload", e);
        }
    }

    public BannerInfo getBannerInfo(String webViewAddress) {
        return bannersByAddress.get(webViewAddress);
    }

    public void addBannerInfo(String webViewAddress, BannerInfo bannerInfo) {
        bannersByAddress.put(webViewAddress, bannerInfo);
    }

    /**
     * This aggregator's AdType when the view is a shown WebView of a known SDK with that type's
     * size (in dp), otherwise null.
     */
    public AdType identifyAd(View view) {
        if (!(view instanceof WebView) || !view.isShown()
                || BrandSafetyUtils.getSdkPackage(view.getClass().getName()).equals(BrandSafetyUtils.UNKNOWN_SDK)) {
            return null;
        }
        float density = view.getResources().getDisplayMetrics().density;
        float width = view.getWidth() / density;
        float height = view.getHeight() / density;
        boolean hasSize;
        switch (adType) {
            case BANNER: // 320x50, 468x60, 728x90 and the like
                hasSize = height >= 32 && height <= 100 && width >= 3 * height;
                break;
            case MEDIUMRECTANGLE: // 300x250
                hasSize = Math.abs(width - 300) <= 30 && Math.abs(height - 250) <= 30;
                break;
            default: // an interstitial fills its window
                View root = view.getRootView();
                hasSize = view.getWidth() >= 0.9f * root.getWidth() && view.getHeight() >= 0.9f * root.getHeight();
                break;
        }
        return hasSize ? adType : null;
    }

    /**
     * Reports and drops this activity's banners whose WebView is not in the list of those now on
     * screen.
     */
    public void reportUnseenBanners(List<Pair<String, AdType>> onScreen, String activityAddress) {
        for (Iterator<Map.Entry<String, BannerInfo>> iterator = bannersByAddress.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, BannerInfo> entry = iterator.next();
            if (activityAddress.equals(entry.getValue().activityAddress) && !onScreen.contains(new Pair<>(entry.getKey(), adType))) {
                Logger.d(TAG, "banner no longer on screen: " + entry.getValue());
                iterator.remove();
                reportIfNotReported(entry.getValue());
            }
        }
    }

    public void removeSecondScreenshotFlag(String activityAddress) {
        for (BannerInfo banner : bannersByAddress.values()) {
            if (activityAddress.equals(banner.activityAddress)) {
                banner.shouldTakeSecondPicture = false;
            }
        }
    }

    public boolean haveBannersWithoutSecondPicture(String activityAddress) {
        for (BannerInfo banner : bannersByAddress.values()) {
            if (banner.shouldTakeSecondPicture && activityAddress.equals(banner.activityAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the static banner's image (once per hash) and keeps the banner for the server's
     * upload or discard request.
     */
    public void saveBannerBitmapToFile(BannerInfo banner, Bitmap bitmap, String hash, String sdk) {
        File file = new File(getImagesDir(), hash + "_" + sdk + IMAGE_SUFFIX);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            }
            banner.setFile(file.getAbsolutePath(), (int) file.length());
            bannersToUpload.put(hash, banner);
            Logger.d(TAG, "saved banner image " + file);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to save banner image " + file, e);
        }
    }

    /**
     * Sends the banner's event to the stats. After its first report an event carries its clicks
     * without counting another impression.
     */
    public void reportBannerImpression(BannerInfo banner) {
        BrandSafetyEvent event = new BrandSafetyEvent(banner.getSdk(), banner.getHashValue(), banner.adType.name(), 0,
                banner.isClicked(), banner.getClickUrl(), banner.getCreativeId(), null, banner.getPlacementId(),
                banner.isInternalBrowser(), false, 0, banner.getFileSize(), 0, banner.timestamp,
                banner.shouldTakeSecondPicture, banner.touchTimestamp > 0, banner.impressionReported);
        Logger.d(TAG, "reporting banner " + banner);
        StatsCollector.getInstance().addEvent(event);
        banner.impressionReported = true;
    }

    /**
     * An animated banner (empty hash) has nothing to report.
     */
    private void reportIfNotReported(BannerInfo banner) {
        if (!banner.impressionReported && banner.getHashValue() != null && !banner.getHashValue().isEmpty()) {
            reportBannerImpression(banner);
        }
    }

    /**
     * Null when no banner is kept for this WebView yet.
     */
    public BannerInfo setBannerTouchedTimestamp(WebView webView, long touchTimestamp) {
        BannerInfo banner = bannersByAddress.get(BrandSafetyUtils.getWebViewAddress(webView.toString()));
        if (banner != null) {
            banner.setTouchTimestamp(touchTimestamp);
        }
        return banner;
    }

    /**
     * Reports and drops the banners seen in the destroyed activity.
     */
    public void onActivityDestroyed(String activityToString) {
        String activityAddress = BrandSafetyUtils.getActivityNamePart(activityToString, true);
        for (Iterator<BannerInfo> iterator = bannersByAddress.values().iterator(); iterator.hasNext(); ) {
            BannerInfo banner = iterator.next();
            if (activityAddress.equals(banner.activityAddress)) {
                iterator.remove();
                reportIfNotReported(banner);
            }
        }
    }

    public BannerInfo getBannerToUpload(String hash) {
        return bannersToUpload.get(hash);
    }

    /**
     * Deletes the image kept for this hash. False when none is kept.
     */
    public boolean clean(String hash) {
        BannerInfo banner = bannersToUpload.remove(hash);
        if (banner == null) {
            return false;
        }
        new File(banner.getFileName()).delete();
        Logger.d(TAG, "cleaned banner image " + hash);
        return true;
    }

    /**
     * Reports and drops the banners first seen more than the given time ago. One still on screen
     * is seen anew on the next scan.
     */
    public void reportOldBanners(int milliseconds) {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<BannerInfo> iterator = bannersByAddress.values().iterator(); iterator.hasNext(); ) {
            BannerInfo banner = iterator.next();
            if (now - banner.seenRealtime > milliseconds) {
                iterator.remove();
                reportIfNotReported(banner);
            }
        }
    }

    /**
     * The hashes of the saved images waiting for the server's decision.
     */
    public Set<String> getBannersToReport() {
        return new HashSet<>(bannersToUpload.keySet());
    }

    /**
     * Gives the creative's id and URL to the banner shown in the creative's WebView. False when
     * no banner of this type is in that WebView.
     */
    public boolean setCreativeInfoDetails(String sdk, CreativeInfo creativeInfo) {
        String webViewAddress = creativeInfo.getWebViewAddress();
        BannerInfo banner = webViewAddress == null ? null : bannersByAddress.get(webViewAddress);
        if (banner == null) {
            return false;
        }
        Logger.d(TAG, sdk + " creative " + creativeInfo.getCreativeId() + " is shown in banner " + banner);
        banner.setCreativeId(creativeInfo.getCreativeId());
        if (banner.getClickUrl() == null) {
            banner.setClickUrl(creativeInfo.getClickUrl(), false);
        }
        return true;
    }
}
