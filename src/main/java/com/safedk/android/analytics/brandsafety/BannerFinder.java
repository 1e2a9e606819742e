/*
 * Scans the foreground activity's view tree for WebViews that an aggregator recognises as ads and
 * screenshots each one on two separate scans, handing the results to the AdAggregator kept for its
 * ad type. While the app is in the foreground, a one-thread scheduler fires a timer task every
 * tick; each tick posts a scan to the UI thread, and canStartIteration limits how often a scan
 * actually runs. A first screenshot registers a BannerInfo that waits for a second one, which
 * either confirms a static image (equal hashes, bitmap saved) or marks it animated by clearing its
 * hash. Touch and click callbacks share lastTouchedBanner to attach click data and report
 * impressions, and upload and discard requests go to the aggregator that holds the image hash.
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils.AdType;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.IBackgroundForegroundListener;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.network.AwsS3UploadImage;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerFinder implements IBackgroundForegroundListener, BrandSafetyImageHandler {
    private static final String TAG = "BannerFinder";
    public static final int DEFAULT_TICK_TIME = 1000; // 1 second
    public static final int DEFAULT_SCAN_INTERVAL_MS = 5 * 1000; // scan every 5 seconds
    public static final int BANNER_DIMENSION_MAX_SIZE = 480;
    /**
     * Zero delay means the first tick runs as soon as startScreenScan schedules the task.
     */
    private static final int FIRST_SCAN_DELAY = 0;

    /**
     * With one thread, ticks never overlap on the scheduler; the scan itself is posted to the UI
     * thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private TimerTask timerTask;
    /**
     * Holds the elapsedRealtime of the last scan that started; 0 at start, so the first throttle
     * check compares against boot time.
     */
    private long timeSinceLastIterate = 0;
    private ScheduledFuture<?> future;
    /**
     * Keyed by ad type; scans and touches look up the aggregator by the type that identifyAd
     * returns.
     */
    private final Map<AdType, AdAggregator> aggregators;

    private int awsUploadTimeout;
    private int scanIntervalMilliseconds;
    private int bannerFinderTickInterval;
    private int dimensionMaxSize;
    /**
     * Creative infos that no aggregator accepted, keyed by WebView address; entries are dropped
     * once a scan no longer finds that address on screen.
     */
    private final Map<String, CreativeInfo> pendingCreativeInfos;
    /**
     * Set by a touch on an ad WebView and read by the click methods; cleared after a click URL is
     * reported, when its WebView is missing from a scan, or when its activity is destroyed in the
     * foreground.
     */
    private BannerInfo lastTouchedBanner;

    /**
     * Stores the timing and size settings and the shared maps; no scan is scheduled here, because
     * scanning only starts when onForeground runs startScreenScan.
     */
    public BannerFinder(int scanIntervalMilliseconds, int tickInterval, int awsUploadTimeout, int dimensionMaxSize,
                        Map<AdType,AdAggregator> aggregators, Map<String,CreativeInfo> pendingCreativeInfos) {
        Logger.d(TAG, "Banner finder: scan interval = " + scanIntervalMilliseconds);
        this.awsUploadTimeout = awsUploadTimeout;
        this.scanIntervalMilliseconds = scanIntervalMilliseconds;
        this.bannerFinderTickInterval = tickInterval;
        this.dimensionMaxSize = dimensionMaxSize;
        this.aggregators = aggregators;
        // Each aggregator restores its images awaiting upload before any scan can add new ones.
        for (AdAggregator adAggregator : this.aggregators.values()) {
            adAggregator.restoreImagesForUpload();
        }
        LifecycleManager.getInstance().registerBackgroundForegroundListener(this);
        this.pendingCreativeInfos = pendingCreativeInfos;
    }

    // Scans the activity's view hierarchy for ad WebViews on the UI thread and takes screenshots of them
    void findBannerImpression(final Activity activity) {
        // A tick with no foreground activity does nothing.
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // elapsedRealtime is monotonic, so wall-clock changes cannot break the
                        // interval check.
                        long now = SystemClock.elapsedRealtime();
                        // This activity address scopes the aggregator queries, so banners of other
                        // activities are not affected.
                        String activityAddress = BrandSafetyUtils.getActivityNamePart(activity.toString(), true);

                        boolean shouldStartIteration = canStartIteration(now, activityAddress);
                        if (shouldStartIteration) {
                            // The start time is recorded before scanning, so the next interval
                            // counts from the start of this scan.
                            timeSinceLastIterate = now;
                            // The shared list is refilled on each scan; iterate adds to webViews
                            // and to this list in the same order, so index i of one matches index
                            // i of the other.
                            allCurrentWebViewAddressesPairs.clear();
                            Logger.d(TAG, "Run on UI thread in " + activity.toString());
                            // Starting at the content view limits the search to the activity's own
                            // layout.
                            ViewGroup root = activity.getWindow().getDecorView().findViewById(android.R.id.content);

                            List<WebView> webViews = new ArrayList<WebView>();
                            iterate(root, webViews, allCurrentWebViewAddressesPairs);

                            Logger.d(TAG, "visible webviews: " + allCurrentWebViewAddressesPairs.toString());

                            for (int i = 0; i < webViews.size(); i++) {

                                WebView currentWebView = webViews.get(i);
                                Pair<String, AdType> foundPair = allCurrentWebViewAddressesPairs.get(i);
                                String currentWebViewAddress = foundPair.first;
                                AdType currentBannerType = foundPair.second;

                                // With no aggregator registered for the type, the WebView is
                                // skipped.
                                AdAggregator adAggregator = aggregators.get(currentBannerType);

                                if (adAggregator != null) {
                                    BannerInfo lastSeenBanner = adAggregator.getBannerInfo(currentWebViewAddress);

                                    // True when a stored banner exists and its recorded address
                                    // equals the address just found.
                                    boolean isSameWebViewInstance = lastSeenBanner != null && lastSeenBanner.webViewAddress.equals(currentWebViewAddress);
                                    boolean shouldTakeSecondPicture = (lastSeenBanner != null && lastSeenBanner.shouldTakeSecondPicture);
                                    BannerInfo secondBannerInfo;

                                    // An empty, non-null hash marks a banner that was created from
                                    // a touch (it starts with "") or found animated by
                                    // handleSecondScreenshot; a fresh first screenshot replaces it
                                    // and keeps its touch and click data.
                                    if ((lastSeenBanner != null) && (lastSeenBanner.getHashValue() != null) && (lastSeenBanner.getHashValue().isEmpty())) {
                                        Logger.d(TAG, "banner with click but no hash, take screenshot 1");
                                        secondBannerInfo = firstScreenshot(currentWebView, currentWebViewAddress, activityAddress, currentBannerType, adAggregator);
                                        if (secondBannerInfo != null) {
                                            // cloneBannerInfo also copies shouldTakeSecondPicture,
                                            // which an animated banner has cleared. The fresh
                                            // screenshot still waits for its second one.
                                            cloneBannerInfo(lastSeenBanner, secondBannerInfo);
                                            secondBannerInfo.shouldTakeSecondPicture = true;
                                        }
                                    } else if (isSameWebViewInstance && !shouldTakeSecondPicture) { // last seen banner is not null
                                        Logger.d(TAG, "return from iterate - banner: " + lastSeenBanner.getHashValue() + " waiting to report");
                                        continue;
                                    } else if (lastSeenBanner == null) { // no prior instance of banner -> report unseen and take first screenshot
                                        adAggregator.reportUnseenBanners(allCurrentWebViewAddressesPairs,activityAddress);
                                        Logger.d(TAG, "take screenshot 1");
                                        firstScreenshot(currentWebView, currentWebViewAddress, activityAddress, currentBannerType, adAggregator);
                                    }
                                    else { //found instance of last seen webview
                                        Logger.d(TAG, "take screenshot 2");
                                        // The second screenshot builds a fresh BannerInfo, which
                                        // is compared with the stored one instead of replacing it.
                                        Pair<BannerInfo, Bitmap> infoPair = takeScreenshot(currentWebView, currentWebViewAddress, activityAddress, currentBannerType);
                                        secondBannerInfo = infoPair.first;
                                        if (secondBannerInfo == null) {
                                            Logger.d(TAG, "second screenshot is null, abort iteration");
                                            continue;
                                        }
                                        // Copying first means that when the WebView differs, the
                                        // newly registered banner keeps the stored touch time,
                                        // click URL, ids and internal-browser flag.
                                        cloneBannerInfo(lastSeenBanner, secondBannerInfo);
                                        handleSecondScreenshot(infoPair.first, lastSeenBanner, infoPair.second, isSameWebViewInstance, allCurrentWebViewAddressesPairs,activityAddress, adAggregator);
                                    }
                                }
                            }
                            // With no ad WebViews on screen, each aggregator drops its
                            // second-screenshot flags for this activity; canStartIteration skips
                            // the interval while any aggregator reports banners still waiting for
                            // a second picture.
                            if (shouldStartIteration && allCurrentWebViewAddressesPairs.isEmpty()) {
                                for (AdAggregator adAggregator : aggregators.values()) {
                                    adAggregator.removeSecondScreenshotFlag(activityAddress);
                                }
                            }
                            // A touched banner whose WebView was not found in this scan can no
                            // longer receive a click.
                            if (lastTouchedBanner != null && !isWebViewOnScreen(allCurrentWebViewAddressesPairs, lastTouchedBanner.webViewAddress)) {
                                clearLastTouchedBanner();
                            }
                            // Pending creative infos whose WebView is gone from the screen are
                            // discarded.
                            if(pendingCreativeInfos.size() > 0){
                                clearUnseenPendingCreativeInfos(allCurrentWebViewAddressesPairs, pendingCreativeInfos);
                            }
                        }
                    }
                    catch (Throwable e) {
                        // Any error is logged and reported here instead of reaching the UI thread;
                        // the next tick tries again.
                        Logger.e(TAG, "Failed while scanning the screen for banners", e);
                        new CrashReporter().caughtException(e);
                    }
                }
            });
        }
    }

    /**
     * Removal goes through the iterator so the map can shrink during the loop; an empty on-screen
     * list removes every entry.
     */
    private void clearUnseenPendingCreativeInfos(List<Pair<String, AdType>> allCurrentWebViewAddressesPairs, Map<String, CreativeInfo> pendingCreativeInfos) {
        for (Iterator<Map.Entry<String, CreativeInfo>> iterator = pendingCreativeInfos.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, CreativeInfo> entry = iterator.next();
            CreativeInfo creativeInfo = entry.getValue();
            if (!isWebViewOnScreen(allCurrentWebViewAddressesPairs, creativeInfo.getWebViewAddress())){
                Logger.d(TAG, "clearing unseen creative info: " + creativeInfo);
                iterator.remove();
            }
        }
    }

    /**
     * Compares addresses by string equality over the whole list; an empty list gives false.
     */
    private boolean isWebViewOnScreen(List<Pair<String, AdType>> webViewPresentWebViewAddressessPairs, String webViewAddress) {
        boolean lastTouchedWebViewOnScreen = false;
        for (Pair<String, AdType> onScreen : webViewPresentWebViewAddressessPairs) {
            if (onScreen.first.equals(webViewAddress)){
                lastTouchedWebViewOnScreen = true;
            }
        }
        return lastTouchedWebViewOnScreen;
    }

    /**
     * Only non-empty values are copied, so blanks in the source never overwrite values in the
     * target; the touch timestamp and the waiting flag are always copied.
     */
    private void cloneBannerInfo(BannerInfo source, BannerInfo target) {
        target.setTouchTimestamp(source.touchTimestamp);
        if (source.getClickUrl() != null && !source.getClickUrl().isEmpty()) {
            target.setClickUrl(source.getClickUrl(), source.isClicked());
        }
        if ((source.getCreativeId() != null) && !source.getCreativeId().isEmpty()) {
            target.setCreativeId(source.getCreativeId());
        }
        if ((source.getPlacementId() != null) && !source.getPlacementId().isEmpty()) {
            target.setPlacementId(source.getPlacementId());
        }
        if (source.isInternalBrowser()) {
            target.setInternalBrowser();
        }
        target.shouldTakeSecondPicture = source.shouldTakeSecondPicture;
    }

    /**
     * Returns null when the screenshot is rejected, and then nothing is registered; otherwise the
     * banner is stored under its address and waits for a second screenshot.
     */
    private BannerInfo firstScreenshot(WebView currentWebView, String currentWebViewAddress, String activityAddress, AdType currentBannerType, AdAggregator adAggregator) {
        BannerInfo newBanner;
        Pair<BannerInfo, Bitmap> lastSeenBannerPair = takeScreenshot(currentWebView, currentWebViewAddress, activityAddress, currentBannerType);
        newBanner = lastSeenBannerPair.first;
        if (newBanner != null) {
            adAggregator.addBannerInfo(currentWebViewAddress, newBanner);
            newBanner.shouldTakeSecondPicture = true;
        }
        return newBanner;
    }

    /**
     * Scans without waiting whenever any aggregator has banners in this activity still missing a
     * second picture, so the second screenshot follows on the next tick. Otherwise the interval
     * must have passed: with 5000 ms and a last scan at 10000, a tick at 13000 gives 3000 < 5000
     * and is skipped, and one at 15000 runs.
     */
    private boolean canStartIteration(long currentTime, String activityAddress) {
        boolean canStartIteration = true;
        for (AdAggregator aggregator : aggregators.values()) {
            if(aggregator.haveBannersWithoutSecondPicture(activityAddress)){
                return canStartIteration;
            }
        }
        if (currentTime - timeSinceLastIterate < scanIntervalMilliseconds) {
            canStartIteration = false;
        }
        return canStartIteration;
    }

    /**
     * Read and written only inside the UI-thread scan runnable; it is cleared at the start of each
     * scan.
     */
    List<Pair<String,AdType>> allCurrentWebViewAddressesPairs = new ArrayList<>();

    /**
     * Depth-first walk that collects recognised ad WebViews and their address and type pairs in
     * matching order. A WebView is checked before the ViewGroup branch, so the views inside a
     * WebView are never searched.
     */
    protected boolean iterate(ViewGroup mainActivityLayout, List<WebView> webViews, List<Pair<String, AdType>> allCurrentWebViewAddressesPairs) {
        // A null root leaves both lists unchanged.
        if(mainActivityLayout == null){
            return false;
        }
        for (int i = 0; i < mainActivityLayout.getChildCount(); ++i) {
            View child = mainActivityLayout.getChildAt(i);
            if (child instanceof WebView) {
                String sdkPackage = BrandSafetyUtils.getSdkPackage(child.getClass().getName());
                // WebViews whose class maps to no known SDK are skipped before any aggregator is
                // asked.
                if (sdkPackage.equals(BrandSafetyUtils.UNKNOWN_SDK)) {
                    continue;
                }
                // Width and height are used only in the log line.
                int width = child.getWidth();
                int height = child.getHeight();

                AdType bannerType = identifyAd(child);
                if (bannerType != null) {
                    Logger.d(TAG, "visible WebView = " + child + ": width = " + width + " height = " + height);
                    WebView webView = (WebView) child;
                    webViews.add(webView);

                    String webViewAddress = BrandSafetyUtils.getWebViewAddress(webView.toString());
                    Pair<String, AdType> pair = new Pair<>(webViewAddress, bannerType);
                    allCurrentWebViewAddressesPairs.add(pair);
                }
            }
            else if (child instanceof ViewGroup) {
                if (iterate((ViewGroup) child, webViews, allCurrentWebViewAddressesPairs)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the type from the first aggregator, in map iteration order, that recognises the
     * view, or null if none does.
     */
    private AdType identifyAd(View child) {
        AdType adType;
        for (AdAggregator adAggregator : aggregators.values()) {
            adType = adAggregator.identifyAd(child);
            if (adType != null) {
                return adType;
            }
        }
        return null;
    }


    /**
     * For the same WebView, equal hashes mean a static image, so its bitmap is saved under the
     * stored hash. Different hashes mark it animated by setting the hash to "", which the next
     * scan treats as a banner needing a fresh first screenshot. Either way its waiting flag is
     * cleared and a report is attempted. A different WebView is instead registered as a new banner
     * that waits for its own second screenshot.
     */
    private void handleSecondScreenshot(BannerInfo currentBanner, BannerInfo lastSeenBanner, Bitmap bitmap,
                                        boolean isSameWebViewInstance, List<Pair<String, AdType>> allCurrentWebViewAddressesPairs,
                                        String activityAddress, AdAggregator adAggregator) {
        Logger.d(TAG, "handleSecondScreenshot");
        String sdkPackage;
        if (isSameWebViewInstance) {
            Logger.d(TAG, "same webview");
            String hashValue;
            // For example, a first hash H1 and a second hash H1 save the bitmap; H1 then H2 take
            // the animated path.
            if ((lastSeenBanner.getHashValue() != null) && lastSeenBanner.getHashValue().equals(currentBanner.getHashValue())) {
                Logger.d(TAG, "not GIF");
                hashValue = lastSeenBanner.getHashValue();
                sdkPackage = lastSeenBanner.getSdk();
                adAggregator.saveBannerBitmapToFile(lastSeenBanner, bitmap, hashValue, sdkPackage);
            }
            else {
                Logger.d(TAG, "GIF");
                // An empty hash also makes reportBannerClick skip this banner.
                lastSeenBanner.setHashValue("");
            }
            // This must happen before reportBannerClick, which does nothing while the banner still
            // waits for its second picture.
            lastSeenBanner.shouldTakeSecondPicture = false;
            reportBannerClick(lastSeenBanner);
        } else { // different webview
            Logger.d(TAG, "different webviews");
            adAggregator.reportUnseenBanners(allCurrentWebViewAddressesPairs,activityAddress);
            // The new banner is stored under its own address, not under the stored banner's
            // address.
            adAggregator.addBannerInfo(currentBanner.webViewAddress, currentBanner);
            currentBanner.shouldTakeSecondPicture = true;
        }
    }


    /**
     * Every failure returns a pair of nulls, so callers test only the first element. The bitmap is
     * limited to dimensionMaxSize, and the same value, 500, goes both to the identical-pixel count
     * and to the validity check.
     */
    private Pair<BannerInfo, Bitmap> takeScreenshot(View view, String webViewAddress, String activityAddress, AdType adType) {
        try {
            Bitmap bitmap = BrandSafetyUtils.takeScreenshot(view, dimensionMaxSize);
            if (bitmap == null) {
                Logger.d(TAG, "Failed to save view to bitmap! Stop taking screenshots");
                return new Pair(null,null);
            }
            String hashValue = BrandSafetyUtils.getHash(bitmap);
            String sdkPackage = BrandSafetyUtils.getSdkPackage(view.getClass().getName());

            // A screenshot is kept only for an SDK WebView whose image passes the identical-pixel
            // check.
            if (!sdkPackage.equals(BrandSafetyUtils.UNKNOWN_SDK)) {
                int maxNumberOfSimilarPixels = BrandSafetyUtils.getMaxNumberOfIdenticalPixels(bitmap, 500);
                if (!BrandSafetyUtils.isScreenshotValid(maxNumberOfSimilarPixels, 500)) {
                    Logger.d(TAG, "screenshot is uniformed (black) -> don't create banner info");
                    return new Pair(null,null);
                }
            }
            else {
                Logger.d(TAG, "WebView is not from an SDK");
                return new Pair(null,null);
            }

            // The bitmap is returned with the info so a confirmed second screenshot can be saved
            // without taking it again.
            return new Pair(new BannerInfo(hashValue, sdkPackage, webViewAddress,activityAddress, adType), bitmap);
        }
        catch (Throwable e) {
            Logger.e(TAG, "Error while taking screenshot", e);
            new CrashReporter().caughtException(e);
            return new Pair(null,null);
        }
    }

    /**
     * With a fixed delay, each tick starts bannerFinderTickInterval ms after the previous run
     * ends; every call creates and schedules a new task.
     */
    private void startScreenScan() {
        Logger.d(TAG, "Starting timer to scan for banners");
        timerTask = new BannerFinderTimerTask();
        future = scheduler.scheduleWithFixedDelay(timerTask,
                FIRST_SCAN_DELAY,
                bannerFinderTickInterval,
                TimeUnit.MILLISECONDS);
    }

    /**
     * The scheduler is not shut down, so a later startScreenScan can use it again; cancel(true)
     * may interrupt a running tick.
     */
    private void stopScreenScan() {
        try {
            if (timerTask != null) {
                Logger.d(TAG, "Canceling timer to scan for banners");
                timerTask.cancel();
            }
            if (future != null) {
                future.cancel(true);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "Failed to stopTimers banner finder", e);
            new CrashReporter().caughtException(e);
        }
    }

    /**
     * Returns true only when a banner was touched; the URL is attached, an impression report is
     * attempted, and the banner is forgotten so a later click needs a new touch. Any error is
     * logged and gives false.
     */
    public boolean addClickUrl(String clickUrl, boolean isClicked) {
        try {
            if (lastTouchedBanner != null) {
                lastTouchedBanner.setClickUrl(clickUrl, isClicked);
                Logger.d(TAG, "added click to banner: " + lastTouchedBanner);
                Logger.d(TAG, "removing last touched banner info");
                reportBannerClick(lastTouchedBanner);
                clearLastTouchedBanner();
                return true;
            } else {
                Logger.d(TAG, "add click url: no touched banner found");
            }
        } catch (Throwable e)  {
            Logger.d(TAG, "Failed during addClickUrl: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reports only a banner with both screenshots taken and a non-empty hash, so banners that are
     * animated or known only from a touch are never reported here.
     */
    private void reportBannerClick(BannerInfo banner) {
        if (!banner.shouldTakeSecondPicture) {
            if ((banner.getHashValue() != null) && !banner.getHashValue().isEmpty()) {
                AdAggregator adAggregator = aggregators.get(banner.adType);
                if (adAggregator != null) {
                    adAggregator.reportBannerImpression(banner);
                }
            }
       }
    }

    private void clearLastTouchedBanner() {
        this.lastTouchedBanner = null;
    }

    /**
     * Marks the touched banner as clicked and as using an internal browser; its URL may arrive
     * later through setInternalBrowserClickUrl. Returns false when nothing was touched.
     */
    public boolean markAsClickedWithoutUrl() { // for clicks that have no url
        boolean markedAsClicked;
        if (lastTouchedBanner != null){
            Logger.d(TAG, "markClickedWithoutUrl: " + lastTouchedBanner);
            lastTouchedBanner.setIsClicked(true);
            lastTouchedBanner.setInternalBrowser();
            markedAsClicked = true;
        }
        else {
            Logger.d(TAG, "markCLickedWithoutUrl: no banner found");
            markedAsClicked = false;
        }
        return markedAsClicked;
    }

    /**
     * Acts only on a touched banner already flagged as internal browser; the report is attempted
     * only if the banner is already marked clicked, for example by markAsClickedWithoutUrl.
     */
    public boolean setInternalBrowserClickUrl(String clickUrl) {
        boolean urlWasSet = false;
        if ((lastTouchedBanner != null) && lastTouchedBanner.isInternalBrowser()) {
            Logger.d(TAG, "setting internal browser click url: " + lastTouchedBanner);
            lastTouchedBanner.setClickUrl(clickUrl, false);
            if (lastTouchedBanner.isClicked()){
                reportBannerClick(lastTouchedBanner);
            }
            urlWasSet = true;
        }
        return urlWasSet;
    }

    /**
     * Uses the aggregator for the WebView's ad type to stamp the touch time on a known banner; if
     * none exists, creates one with an empty hash, so the next scan screenshots it through the
     * empty-hash branch. Either way it becomes lastTouchedBanner. sdkPackage is used only for a
     * newly created banner, and errors are logged and ignored.
     */
    public void setOrCreateBannerTouchedTimestamp(WebView webView, String sdkPackage, long touchEventTimestamp) {
        try {
            String webViewToString = webView.toString();
            String currentWebViewAddress = BrandSafetyUtils.getWebViewAddress(webViewToString);
            AdType adType = identifyAd(webView);
            BannerInfo touchedBanner;
            AdAggregator adAggregator = aggregators.get(adType);

            if (adType!= null) {
                touchedBanner = adAggregator.setBannerTouchedTimestamp(webView, touchEventTimestamp);

                if (touchedBanner == null) { //there is no BannerInfo for this banner yet
                    Activity foregroundActivity = LifecycleManager.getInstance().getForegroundActivity();
                    // Without a foreground activity, the new banner gets an empty activity name.
                    String activityName = "";
                    if (foregroundActivity != null) {
                        activityName = BrandSafetyUtils.getActivityNamePart(foregroundActivity.toString(), true);
                    }
                    BannerInfo bannerFromTimestamp = new BannerInfo("", sdkPackage,
                            currentWebViewAddress, activityName, adType);
                    bannerFromTimestamp.setTouchTimestamp(touchEventTimestamp);
                    touchedBanner = bannerFromTimestamp;
                    adAggregator.addBannerInfo(currentWebViewAddress, touchedBanner);
                    Logger.d(TAG, "didn't find banner to attach with webview address: " + currentWebViewAddress + ". created new banner: " + bannerFromTimestamp);
                }

                Logger.d(TAG, "set last touched webview address: " + currentWebViewAddress);
                this.lastTouchedBanner = touchedBanner;
            } else {
                Logger.d(TAG, "didn't find banner to attach with timestamp AND can't identify webview type with address: " + currentWebViewAddress);
            }
        } catch (Throwable e)  {
            Logger.d(TAG, "Failed during setting touch timestamp: " + e.getMessage());
        }
    }

    /**
     * Clears lastTouchedBanner only when the destroyed activity matches the current foreground
     * activity, comparing both by the same getActivityNamePart form; every aggregator is then told
     * about the destruction either way.
     */
    public void onActivityDestroyed(String hostActivityPackage) {
        try {
            Logger.d(TAG, "onActivityDestroyed");
            Activity foregroundActivity = LifecycleManager.getInstance().getForegroundActivity();
            String currentForegroundActivityAddress = "";
            if (foregroundActivity != null) {
                currentForegroundActivityAddress = BrandSafetyUtils.getActivityNamePart(foregroundActivity.toString(), true);
            }
            String destroyedActivityAddress = BrandSafetyUtils.getActivityNamePart(hostActivityPackage, true);

            if ((lastTouchedBanner != null) && currentForegroundActivityAddress.equals(destroyedActivityAddress)) {
                Logger.d(TAG, "removing last touched banner: " + lastTouchedBanner);
                clearLastTouchedBanner();
            }
            else if (!currentForegroundActivityAddress.equals(destroyedActivityAddress)) {
                Logger.d(TAG, "activity to be destroyed is not equal to current activity. dont remove lastTouchedBanner");
            }

            for (AdAggregator adAggregator : aggregators.values()) {
                adAggregator.onActivityDestroyed(hostActivityPackage);
            }
        } catch (Exception e)  {
            Logger.d(TAG, "Failed during onActivityDestroyed: " + e.getMessage());
        }
    }

    @Override
    public void handleUploadRequest(ImageUploadManager.AwsUploadParams awsUploadParams, String imageHash) {
        try {
            for (AdAggregator adAggregator : aggregators.values()) {
                BannerInfo bannerToUpload = adAggregator.getBannerToUpload(imageHash);
                if (bannerToUpload != null) {
                    JSONObject report = upload(bannerToUpload, awsUploadParams.getAwsAccessKey(), awsUploadParams.getPolicy(),
                            awsUploadParams.getSignature(), awsUploadParams.getKeyPrefix(),adAggregator);
                    BrandSafetyReporter.reportToServer(report);
                    break;
                }
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "Failed while banner upload request", e);
            new CrashReporter().caughtException(e);
        }
    }

    /**
     * Returns a report only when the upload gives a non-empty image URL; the aggregator then
     * cleans that hash. Otherwise it returns null and the hash is kept.
     */
    private JSONObject upload(BannerInfo bannerToUpload, String accessKey, String policy, String signature, String prefix,AdAggregator adAggregator) {
        JSONObject report;

        String hash = bannerToUpload.getHashValue();
        Logger.d(TAG, "Uploading banner " + hash + " to server");
        AwsS3UploadImage.AWSResponseData awsResponseData = new AwsS3UploadImage("images.upload.example", awsUploadTimeout, bannerToUpload.getFileName(),
                hash, accessKey, policy, signature, prefix).upload();
        if (awsResponseData != null) {
            String imageUrl = awsResponseData.getImageUrl();
            Logger.d(TAG, "Upload image succeeded: " + imageUrl);
            if (imageUrl != null && !imageUrl.isEmpty()) {
                report = new JSONObject();
                try {
                    report.put("image_hash", hash);
                    report.put("sdk_package", bannerToUpload.getSdk());
                    String sdkUuid = SdksMapping.getSdkUUIDByPackage(bannerToUpload.getSdk());
                    if (sdkUuid != null) {
                        report.put("sdk_uid", sdkUuid);
                    }
                    report.put("type", bannerToUpload.adType);
                    report.put("response_code", awsResponseData.getResponseCode());
                    report.put("image_url", imageUrl);
                    report.put("safedk_version", "3.3.3");
                } catch (JSONException ignored) {
                }
                adAggregator.clean(bannerToUpload.getHashValue());
                return report;
            }
        }
        return null;
    }

    /**
     * 180000 ms is three minutes, the age passed to each aggregator's reportOldBanners.
     */
    private int THREE_MINUTES = 180000;

    @Override
    public void onBackground() {
        try {
            stopScreenScan();
            for (AdAggregator adAggregator : aggregators.values()) {
                adAggregator.reportOldBanners(THREE_MINUTES);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "Failed while banner finder transitioned to background", e);
            new CrashReporter().caughtException(e);
        }
    }

    @Override
    public void onForeground() {
        try {
            startScreenScan();
            for (AdAggregator adAggregator : aggregators.values()) {
                adAggregator.reportOldBanners(THREE_MINUTES);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "Failed while banner finder transitioned to foreground", e);
            new CrashReporter().caughtException(e);
        }
    }

    @Override
    public void handleDiscardRequest(String imageHash) {
        for (AdAggregator adAggregator : aggregators.values()) {
            if (adAggregator.clean(imageHash)){
                break;
            }
        }
    }

    /**
     * Comes from the BANNER aggregator only; getMediumRectanglesToReport does the same for
     * MEDIUMRECTANGLE.
     */
    public Set<String> getBannersToReport() {
        AdAggregator bannerAggregator = aggregators.get(AdType.BANNER);
        return bannerAggregator.getBannersToReport();
    }

    public Set<String> getMediumRectanglesToReport() {
        AdAggregator mediumRectangleAggregator = aggregators.get(AdType.MEDIUMRECTANGLE);
        return mediumRectangleAggregator.getBannersToReport();
    }

    /**
     * Synchronized, so concurrent callers cannot interleave their updates. The creative info is
     * offered to every aggregator, not just the first that accepts it; if none accepts, it is
     * parked by WebView address, and a later info for the same address replaces it.
     */
    public synchronized void setCreativeInfoDetails(String sdkPackageName, CreativeInfo creativeInfo) {
        Logger.d(TAG, "found creative info: " + creativeInfo);
        boolean inferCreativeInfo = false;
        for (AdAggregator adAggregator : aggregators.values()) {
            if (adAggregator.setCreativeInfoDetails(sdkPackageName, creativeInfo)) {
                inferCreativeInfo = true;
            }
        }
        if (!inferCreativeInfo){
            pendingCreativeInfos.put(creativeInfo.getWebViewAddress(), creativeInfo);
            Logger.d(TAG, "added creative info to pending banner infos. webview address: " + creativeInfo.getWebViewAddress());
        }
    }

    public BannerInfo getLastTouchedBanner() {
        return lastTouchedBanner;
    }

    /**
     * Runs on the scheduler thread; it only reads the foreground activity and hands it to
     * findBannerImpression, which does the view work on the UI thread.
     */
    private class BannerFinderTimerTask extends TimerTask {
        @Override
        public void run() {
            Activity foregroundActivity = LifecycleManager.getInstance().getForegroundActivity();
            findBannerImpression(foregroundActivity);
        }
    }
}
