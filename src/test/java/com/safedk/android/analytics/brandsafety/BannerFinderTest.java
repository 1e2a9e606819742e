/*
 * Exercises BannerFinder end to end under Robolectric: AdContentWebView views of banner size
 * (320x50) or medium-rectangle size (300x250) are placed in an activity's column, and the tests
 * drive the scans by hand. They check the BrandSafety events, the sets of hashes to report, the
 * PNG files saved under the app's files dir, and the request bodies received by a local
 * HttpServer. The settings point both the API URL and the image upload URL at that server.
 * Touches, click URLs, activity destruction, background and foreground, and upload and discard
 * requests are all driven through the finder's public methods.
 */
package com.safedk.android.analytics.brandsafety;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.safedk.android.SafeDK;
import com.safedk.android.SafeDKTesting;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils.AdType;
import com.smaato.soma.ad.AdContentWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Native graphics mode makes views draw real pixels, which the screenshot hashes and the getPixel
 * checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerFinderTest {
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.game";

    private HttpServer server;
    private String location;
    /**
     * A concurrent map because the server thread writes while the test thread reads; keyed by
     * path, so a later request to the same path replaces the earlier body.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    /**
     * Volatile because it is read on the server thread; when true, every request is answered with
     * 403.
     */
    private volatile boolean rejectUploads;
    private ActivityController<Activity> first;
    private Activity activity;
    private LinearLayout column;
    private BannerFinder finder;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.put(exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // Every request gets the same XML answer; its Location element is what
            // AwsS3UploadImage extracts as the uploaded image's URL.
            byte[] body = ("<PostResponse><Location>" + location + "</Location></PostResponse>").getBytes(StandardCharsets.UTF_8);
            // 201 matches the success_action_status the upload form asks for, and 403 falls
            // outside the 2xx range that AwsS3UploadImage accepts.
            exchange.sendResponseHeaders(rejectUploads ? 403 : 201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        location = base + "/images/banner.png";
        // Storing the settings also restarts SafeDK, so the finder fetched next uses these URLs.
        SafeDKTesting.settings("{\"apiUrl\":\"" + base + "\",\"imageUploadUrl\":\"" + base + "/upload\"}");
        finder = SafeDK.getInstance().getBannerFinder();
        first = open();
        finder.onBackground(); // the tests drive the scans, not the timer
        // Drains the BrandSafety events produced during setup, so each test starts from none.
        SafeDKTesting.report("BrandSafety");
    }

    /** Starts an activity with an empty column, where show() puts the next banners. */
    private ActivityController<Activity> open() {
        // setup() runs create, start and resume, so the new activity is the one in the foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(column);
        layout();
        return controller;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The test reads the left color near the banner's left edge and the right color near its right
     * edge.
     */
    private AdContentWebView show(int width, int height, int left, int right, boolean animated) {
        AdContentWebView view = new AdContentWebView(activity, left, right, animated);
        column.addView(view, new LinearLayout.LayoutParams(width, height));
        return view;
    }

    private void layout() {
        // Advancing the main looper by one scan interval runs pending layout and drawing, so the
        // views have sizes and pixels before a scan.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BannerFinder.DEFAULT_SCAN_INTERVAL_MS));
    }

    private void scan() {
        layout();
        // Whatever the scan posts to the main thread runs in the idle that follows.
        finder.findBannerImpression(activity);
        shadowOf(getMainLooper()).idle();
    }

    private List<JSONObject> events() throws Exception {
        // Taking the report empties the collector, so each call returns only the events since the
        // previous call.
        return SafeDKTesting.report("BrandSafety");
    }

    @Test
    public void staticBannerIsReportedOnceWithItsImageAndAnimatedOneIsNot() throws Exception {
        show(320, 50, Color.RED, Color.BLUE, false);
        AdContentWebView animated = show(300, 250, Color.GREEN, Color.YELLOW, true);
        // Three scans yield a single event with count 1 for the static banner, and none for the
        // rectangle while it keeps animating.
        scan();
        scan();
        scan();

        List<JSONObject> events = events();
        assertEquals(1, events.size());
        JSONObject event = events.get(0);
        String hash = event.getString("hash");
        assertEquals("BANNER", event.getString("adType"));
        assertEquals("com.smaato", event.getString("sdk"));
        assertEquals(1, event.getInt("count"));
        assertEquals(Collections.singleton(hash), finder.getBannersToReport());
        assertTrue(finder.getMediumRectanglesToReport().isEmpty());
        // The saved image's path is the files dir, then SafeDKBrandSafety, then the ad type, then
        // hash_sdk.png.
        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "SafeDKBrandSafety/BANNER/" + hash + "_com.smaato.png").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Point (10,25) lies in the left part and (310,25) in the right part of the 320x50 banner.
        assertEquals(Color.RED, saved.getPixel(10, 25));
        assertEquals(Color.BLUE, saved.getPixel(310, 25));

        // once it stops, a fresh pair of screenshots finds it static
        animated.animated = false;
        scan();
        scan();
        scan();
        // The banner was reported already, so the only new event is the rectangle's.
        assertEquals("MEDIUMRECTANGLE", events().get(0).getString("adType"));
        assertEquals(1, finder.getMediumRectanglesToReport().size());
    }

    @Test
    public void blankScreenshotMakesNoBanner() throws Exception {
        AdContentWebView blank = show(320, 50, Color.BLACK, Color.BLACK, false);
        scan();
        scan();
        // The blank banner yields no kept image, so the touched banner it creates carries no hash,
        // and no event or pending hash appears.
        finder.setOrCreateBannerTouchedTimestamp(blank, "com.smaato", 1000L);

        assertEquals("", finder.getLastTouchedBanner().getHashValue());
        assertTrue(events().isEmpty());
        assertTrue(finder.getBannersToReport().isEmpty());
    }

    @Test
    public void clickUrlAfterTouchIsAttachedAndReportedOnce() throws Exception {
        AdContentWebView banner = show(320, 50, Color.RED, Color.BLUE, false);
        layout();
        finder.setOrCreateBannerTouchedTimestamp(banner, "com.smaato", 1000L);
        // The first click URL is taken; a second one for the same touch is refused. The reported
        // clickUrl has the referrer parameter dropped, and clicks counts 1.
        assertTrue(finder.addClickUrl(PLAY_URL + "&referrer=campaign", true));
        assertFalse(finder.addClickUrl(PLAY_URL, true));
        scan();
        scan();
        scan();

        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals(PLAY_URL, events.get(0).getString("clickUrl"));
        assertEquals(1, events.get(0).getInt("clicks"));
        assertEquals(1, events.get(0).getInt("count"));
        assertTrue(events.get(0).getBoolean("isBannerTouched"));
    }

    @Test
    public void internalBrowserClickUrlAfterClickWithoutUrlIsReportedOnce() throws Exception {
        AdContentWebView banner = show(320, 50, Color.RED, Color.BLUE, false);
        scan();
        scan();
        // Drains the impression event, so the only event left afterwards is the click's, with
        // count 0 where the test above, whose scans came after the touch, has 1.
        events();
        finder.setOrCreateBannerTouchedTimestamp(banner, "com.smaato", 1000L);
        assertTrue(finder.markAsClickedWithoutUrl());
        assertTrue(finder.setInternalBrowserClickUrl("https://ads.example/landing"));

        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("https://ads.example/landing", events.get(0).getString("clickUrl"));
        assertEquals(1, events.get(0).getInt("clicks"));
        assertEquals(0, events.get(0).getInt("count"));
        assertTrue(events.get(0).getBoolean("isInternalBrowser"));
    }

    @Test
    public void bannerLeavingTheScreenIsReportedUnseenAndNoLongerTouched() throws Exception {
        AdContentWebView first = show(320, 50, Color.RED, Color.BLUE, false);
        scan();
        finder.setOrCreateBannerTouchedTimestamp(first, "com.smaato", 1000L);
        String firstHash = finder.getLastTouchedBanner().getHashValue();
        column.removeView(first);
        show(320, 50, Color.GREEN, Color.BLUE, false);
        // The second scan no longer sees the first banner: it is reported with
        // shouldTakeSecondScreenshot true and stops being the touched banner.
        scan();

        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals(firstHash, events.get(0).getString("hash"));
        assertTrue(events.get(0).getBoolean("shouldTakeSecondScreenshot"));
        assertNull(finder.getLastTouchedBanner());
    }

    @Test
    public void destroyedActivityReportsAndDropsItsBannersAndTheForegroundOneClearsTheTouch() throws Exception {
        show(320, 50, Color.RED, Color.BLUE, false);
        scan();
        // The order follows an activity switch: the first activity pauses, the second opens, then
        // the first stops, so the touched banner belongs to the second.
        first.pause();
        ActivityController<Activity> second = open();
        first.stop();
        AdContentWebView inSecond = show(320, 50, Color.GREEN, Color.BLUE, false);
        scan();
        finder.setOrCreateBannerTouchedTimestamp(inSecond, "com.smaato", 1000L);
        BannerInfo touched = finder.getLastTouchedBanner();

        // Destroying the first activity reports its own banner but keeps the touch, which belongs
        // to the second.
        first.destroy();
        assertEquals(1, events().size());
        assertSame(touched, finder.getLastTouchedBanner());

        second.pause().stop().destroy();
        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals(touched.getHashValue(), events.get(0).getString("hash"));
        assertNull(finder.getLastTouchedBanner());
        // Neither destroy may log a line starting "Failed during onActivityDestroyed".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerFinder")) {
            assertFalse(item.msg.startsWith("Failed during onActivityDestroyed"));
        }
    }

    @Test
    public void uploadRequestUploadsTheImageAndReportsItsUrl() throws Exception {
        show(320, 50, Color.RED, Color.BLUE, false);
        scan();
        scan();
        String hash = finder.getBannersToReport().iterator().next();
        ImageUploadManager.AwsUploadParams params = new ImageUploadManager.AwsUploadParams("AKID", "policy", "signature", "banners/");

        // With uploads rejected, the form reaches /upload but no brand-safety report is posted and
        // the hash stays pending.
        rejectUploads = true;
        finder.handleUploadRequest(params, hash);
        assertTrue(requests.containsKey("/upload"));
        assertFalse(requests.containsKey("/api/v1/apps/brand_safety/"));
        assertEquals(Collections.singleton(hash), finder.getBannersToReport());

        rejectUploads = false;
        finder.handleUploadRequest(params, hash);
        String upload = requests.get("/upload");
        assertTrue(upload.contains("banners/" + hash + ".png"));
        assertTrue(upload.contains("AKID"));
        // The PNG signature's first byte, kept by the ISO-8859-1 decoding above, shows the file
        // part was sent.
        assertTrue(upload.contains("\u0089PNG"));
        // The report is JSON whose image_url is the Location the server returned for the upload.
        JSONObject report = new JSONObject(requests.get("/api/v1/apps/brand_safety/"));
        assertEquals(location, report.getString("image_url"));
        assertEquals(hash, report.getString("image_hash"));
        assertEquals("com.smaato", report.getString("sdk_package"));
        assertTrue(finder.getBannersToReport().isEmpty());
    }

    @Test
    public void discardRequestRemovesTheImageAndUnknownHashDoesNothing() throws Exception {
        show(300, 250, Color.RED, Color.BLUE, false);
        scan();
        scan();
        String hash = finder.getMediumRectanglesToReport().iterator().next();
        File image = new File(activity.getFilesDir(), "SafeDKBrandSafety/MEDIUMRECTANGLE/" + hash + "_com.smaato.png");
        ImageUploadManager.AwsUploadParams params = new ImageUploadManager.AwsUploadParams("AKID", "policy", "signature", "banners/");

        // "0123" is a hash no scan produced: upload and discard for it send no request and leave
        // the saved image in place.
        finder.handleUploadRequest(params, "0123");
        finder.handleDiscardRequest("0123");
        assertTrue(requests.isEmpty());
        assertTrue(image.exists());

        finder.handleDiscardRequest(hash);
        assertTrue(finder.getMediumRectanglesToReport().isEmpty());
        assertFalse(image.exists());
    }

    @Test
    public void backgroundStopsScansForegroundRestartsThemAndBothReportOldBanners() throws Exception {
        show(320, 50, Color.RED, Color.BLUE, false);
        scan();
        // Advancing looper time by 3 minutes and 1 second ages the banner enough that onBackground
        // reports it with shouldTakeSecondScreenshot true.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        finder.onBackground();
        assertTrue(events().get(0).getBoolean("shouldTakeSecondScreenshot"));

        Thread.sleep(1500); // the timer would have ticked twice
        shadowOf(getMainLooper()).idle();
        // After onBackground no scan has run, so there are no events and nothing is pending.
        assertTrue(events().isEmpty());
        assertTrue(finder.getBannersToReport().isEmpty());

        scan();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        finder.onForeground();
        assertTrue(events().get(0).getBoolean("shouldTakeSecondScreenshot"));
        // Polls up to 50 times at 100 ms, about 5 s, until the restarted timer's scan adds the
        // banner.
        for (int i = 0; i < 50 && finder.getBannersToReport().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // Stopping the timer before the assertion keeps later ticks from changing the set.
        finder.onBackground();
        assertEquals(1, finder.getBannersToReport().size());
    }

    @Test
    public void onlyKnownSdkWebViewsOfAnAdSizeAreAds() {
        AdAggregator banners = new AdAggregator(AdType.BANNER);
        AdAggregator rectangles = new AdAggregator(AdType.MEDIUMRECTANGLE);
        WebView banner = show(320, 50, Color.RED, Color.BLUE, false);
        WebView rectangle = show(300, 250, Color.RED, Color.BLUE, false);
        WebView square = show(100, 100, Color.RED, Color.BLUE, false);
        // The anonymous subclass's class name lies under this test's package, which starts with no
        // known SDK package, so it is no ad even at banner size.
        WebView plain = new AdContentWebView(activity, Color.RED, Color.BLUE, false) { // a class of no SDK
        };
        column.addView(plain, new LinearLayout.LayoutParams(320, 50));
        layout();

        // Each aggregator identifies only views of its own type's size.
        assertEquals(AdType.BANNER, banners.identifyAd(banner));
        assertNull(rectangles.identifyAd(banner));
        assertEquals(AdType.MEDIUMRECTANGLE, rectangles.identifyAd(rectangle));
        assertNull(banners.identifyAd(rectangle));
        // A 100x100 view matches neither the banner size nor the rectangle size.
        assertNull(banners.identifyAd(square));
        assertNull(rectangles.identifyAd(square));
        assertNull(banners.identifyAd(plain));
    }
}
