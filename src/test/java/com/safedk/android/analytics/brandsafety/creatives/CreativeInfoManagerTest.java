/*
 * These Robolectric tests drive CreativeInfoManager's static entry points and check the outcome
 * through the InterstitialFinder held by SafeDK's instance. Ad responses are passed through
 * followInputStreamIfNeeded, and request bodies through followOutputStreamIfNeeded. Tracking GETs
 * go in through readGetUrlIfNeeded, and WebView loads through onDataLoadedToWebView. Before each
 * test, a loopback HTTP server is started and SafeDK's settings are pointed at it, so raw-response
 * uploads land in the uploads list. The manager hands its work to a static executorService, so
 * each step that feeds the manager is followed by drain() before anything is asserted.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import static org.junit.Assert.*;

import android.content.Context;
import android.webkit.WebView;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CreativeInfoManagerTest {
    /**
     * VUNGLE_URL is the exact request URL the Vungle response is followed on; the same URL with a
     * query appended is not followed.
     */
    private static final String VUNGLE_URL = "https://api.vungle.com/api/v4/requestAd";
    private static final String CB_GET = "https://live.chartboost.com/interstitial/get";

    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own port.
     */
    private HttpServer server;
    /**
     * The server's handler thread appends to this list while the test thread polls it, hence a
     * concurrent list.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which start() reads back through
        // getAddress().getPort() to build apiUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request body posted under this path is stored as UTF-8 text, and the raw-response
        // tests match against that text.
        server.createContext("/api/v1/apps/creative_info/", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The default setup allows raw JSON to be sent when a response yields no creative id.
        start(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Writes the settings JSON into the "SafeDK" shared preferences before calling SafeDK.start. A
     * later call with false restarts SafeDK under the new flag. The appUid and userId written here
     * are what the upload test looks for.
     */
    private void start(boolean sendJson) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SafeDK", Context.MODE_PRIVATE).edit().putString("settings",
                "{\"sendJsonWhenNoCreativeId\":" + sendJson + ",\"apiUrl\":\"http://127.0.0.1:" + server.getAddress().getPort()
                        + "\",\"appUid\":\"app-7\",\"userId\":\"user-3\"}").commit();
        SafeDK.start(context);
    }

    /** Waits until the manager's single worker has run everything handed to it so far. */
    private static void drain() throws Exception {
        // executorService is private and static, so it is reached by reflection. The empty task's
        // future completes only after the tasks queued before it, and after 5 seconds get()
        // throws, which fails the test.
        Field f = CreativeInfoManager.class.getDeclaredField("executorService");
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    /**
     * The stream is read to the end and closed before drain(), so any work the manager queued for
     * this body has finished before the caller checks state. The text returned lets tests show
     * that the wrapper passes the bytes through unchanged.
     */
    private static String readThrough(String sdk, String url, String body) throws Exception {
        InputStream in = CreativeInfoManager.followInputStreamIfNeeded(sdk, url, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        String read = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        drain();
        return read;
    }

    private static InterstitialFinder finder() {
        return SafeDK.getInstance().getInterstitialFinder();
    }

    @Test
    public void vungleResponseGivesCreativeShownOnceByItsTrackingGet() throws Exception {
        // Campaign "a|cr1|c" yields creative id cr1, the middle field. The two tracking URLs
        // differ only in their checkpoint, 0 versus 0.5.
        String response = "{\"id\":\"v1\",\"callToActionDest\":\"https://click.example/v1\",\"campaign\":\"a|cr1|c\","
                + "\"url\":\"https://cdn.example/v1.mp4\",\"tpat\":{\"play_percentage\":["
                + "{\"checkpoint\":0,\"urls\":[\"https://t.example/p?event_id=v1&c=0\"]},"
                + "{\"checkpoint\":0.5,\"urls\":[\"https://t.example/p?event_id=v1&c=50\"]}]}}";
        assertEquals(response, readThrough("com.vungle", VUNGLE_URL, response));
        // A placeholder is set first, so assertSame shows whether the manager replaced the
        // finder's info.
        CreativeInfo other = new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, "other", null, null, null);
        finder().setCreativeInfoDetails("com.vungle", other);

        // The checkpoint 0.5 URL leaves the placeholder in place; only the checkpoint 0 URL below
        // swaps in v1's info.
        CreativeInfoManager.readGetUrlIfNeeded("com.vungle", "https://t.example/p?event_id=v1&c=50");
        drain();
        assertSame(other, finder().getCreativeInfo("com.vungle"));

        CreativeInfoManager.readGetUrlIfNeeded("com.vungle", "https://t.example/p?event_id=v1&c=0");
        drain();
        CreativeInfo ci = finder().getCreativeInfo("com.vungle");
        // id comes from id, the creative id from the middle campaign field, the click URL from
        // callToActionDest, and the video URL from url.
        assertEquals(Arrays.asList(BrandSafetyUtils.AdType.INTERSTITIAL, "v1", "cr1", "https://click.example/v1", "https://cdn.example/v1.mp4"),
                Arrays.asList(ci.getAdType(), ci.getId(), ci.getCreativeId(), ci.getClickUrl(), ci.getVideoUrl()));

        // Resetting the placeholder and repeating the same checkpoint 0 GET shows that the stored
        // response is applied once only.
        finder().setCreativeInfoDetails("com.vungle", other);
        CreativeInfoManager.readGetUrlIfNeeded("com.vungle", "https://t.example/p?event_id=v1&c=0");
        drain();
        assertSame(other, finder().getCreativeInfo("com.vungle"));
    }

    @Test
    public void unlistedUrlIsNotFollowed() {
        InputStream in = new ByteArrayInputStream(new byte[0]);
        OutputStream out = new ByteArrayOutputStream();
        // A URL outside the followed set gets back the very stream it was given, not a wrapper.
        assertSame(in, CreativeInfoManager.followInputStreamIfNeeded("com.vungle", VUNGLE_URL + "?v=2", in));
        assertSame(out, CreativeInfoManager.followOutputStreamIfNeeded("com.chartboost", "https://live.chartboost.com/other", out));
    }

    @Test
    public void writtenShowBodyMarksChartboostAdShown() throws Exception {
        // The get response carries creative cr9, a link, and a landscape video asset; ad_id cb1 is
        // what the later show body refers to.
        readThrough("com.chartboost", CB_GET, "{\"ad_id\":\"cb1\",\"creative\":\"cr9\",\"link\":\"https://click.example/cb1\","
                + "\"assets\":{\"video-landscape\":{\"url\":\"https://cdn.example/cb1.mp4\"}}}");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The show endpoint wraps the outgoing stream; the body is written and the stream closed
        // before drain.
        OutputStream out = CreativeInfoManager.followOutputStreamIfNeeded("com.chartboost", "https://live.chartboost.com/interstitial/show", sent);
        out.write("{\"ad_id\":\"cb1\"}".getBytes(StandardCharsets.UTF_8));
        out.close();
        drain();
        // The written bytes still reach the underlying stream unchanged.
        assertEquals("{\"ad_id\":\"cb1\"}", sent.toString("UTF-8"));
        // The cb1 named in the show body picks out the earlier get response, so its creative and
        // video become the finder's info.
        CreativeInfo ci = finder().getCreativeInfo("com.chartboost");
        assertEquals("cr9", ci.getCreativeId());
        assertEquals("https://cdn.example/cb1.mp4", ci.getVideoUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bannerContentLinkedToItsWebView() throws Exception {
        final String html = "<html><body>banner 42</body></html>";
        final CreativeInfo banner = new CreativeInfo(BrandSafetyUtils.AdType.BANNER, "b1", null, "https://click.example/b1", null);
        // A discovery is registered under a made-up SDK key through the private static map. Its
        // generateInfo stores the read text as the banner's content and returns that one banner.
        Field f = CreativeInfoManager.class.getDeclaredField("adNetworkDiscoveries");
        f.setAccessible(true);
        ((Map<String, AdNetworkDiscovery>) f.get(null)).put("test.banners", new VungleDiscovery() {
            @Override
            public List<CreativeInfo> generateInfo(String value) {
                banner.setContent(value);
                return Arrays.asList(banner);
            }
        });
        CreativeInfoManager.onInputStreamReadCompleted("test.banners", html);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // HTML that differs from the banner's content links nothing, so the address stays null.
        CreativeInfoManager.onDataLoadedToWebView("<html>other</html>", webView.toString());
        drain();
        assertNull(banner.getWebViewAddress());
        // Loading the identical HTML links the banner to this WebView, with the address derived
        // from webView.toString().
        CreativeInfoManager.onDataLoadedToWebView(html, webView.toString());
        drain();
        assertEquals(BrandSafetyUtils.getWebViewAddress(webView.toString()), banner.getWebViewAddress());
    }

    @Test
    public void unknownSdkIsOnlyLogged() throws Exception {
        // A followed URL read under an SDK with no registered discovery produces no info, so the
        // later tracking GET under com.vungle cannot turn up u1.
        readThrough("com.unknown", VUNGLE_URL, "{\"id\":\"u1\",\"callToActionDest\":\"x\",\"tpat\":{\"checkpoint.0\":\"https://t.example/u1?event_id=u1\"}}");
        CreativeInfoManager.readGetUrlIfNeeded("com.vungle", "https://t.example/u1?event_id=u1");
        drain();
        CreativeInfo ci = finder().getCreativeInfo("com.vungle");
        // The finder may hold nothing, or info from an earlier step, but never u1.
        assertTrue(ci == null || !"u1".equals(ci.getId()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("no discovery object found for SDK com.unknown")));
    }

    /** 1000 responses with no click URL: the 2% sample misses them all with odds of about 1e-9. */
    private static void feedNoClickUrlResponses() throws Exception {
        // Each response has an ad_id but no link, so none yields a click URL; readThrough drains
        // after each one.
        for (int i = 0; i < 1000; i++) {
            readThrough("com.chartboost", CB_GET, "{\"ad_id\":\"raw" + i + "\"}");
        }
    }

    @Test
    public void noClickUrlSendsRawResponseToApiUrl() throws Exception {
        feedNoClickUrlResponses();
        // Polls for up to about 10 seconds, 100 tries of 100 ms, stopping at the first upload.
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(uploads.isEmpty());
        String upload = uploads.get(0);
        // The upload is multipart, with a part named file whose filename has the form
        // digits_digits.json and whose content is one of the raw bodies.
        assertTrue(upload.matches("(?s).*name=\"file\"; filename=\"\\d+_\\d+\\.json\".*\\{\"ad_id\":\"raw\\d+\"}.*"));
        assertTrue(upload.contains("name=\"app_id\"") && upload.contains("app-7") && upload.contains("user-3"));
        assertTrue(upload.contains("com.chartboost"));
    }

    @Test
    public void noClickUrlSendsNothingWhenSettingsForbid() throws Exception {
        // Restarts SafeDK with sendJsonWhenNoCreativeId false before feeding the same 1000
        // responses.
        start(false);
        feedNoClickUrlResponses();
        // A fixed one-second wait gives any upload time to arrive before the list is checked as
        // empty.
        Thread.sleep(1000);
        assertTrue(uploads.isEmpty());
    }

    @Test
    public void malformedAndPartialVungleResponses() throws Exception {
        VungleDiscovery discovery = new VungleDiscovery();
        // A missing id, a missing callToActionDest, or truncated JSON each make generateInfo
        // return null.
        assertNull(discovery.generateInfo("{\"callToActionDest\":\"https://click.example\"}"));
        assertNull(discovery.generateInfo("{\"id\":\"v2\"}"));
        assertNull(discovery.generateInfo("{\"id\":\"v2\",\"callToActionDest\""));
        // A campaign with no '|' leaves the creative id null, and a missing url leaves the video
        // URL null.
        CreativeInfo ci = discovery.generateInfo("{\"id\":\"v2\",\"callToActionDest\":\"https://click.example\",\"campaign\":\"nobar\"}").get(0);
        assertEquals("v2", ci.getId());
        assertNull(ci.getCreativeId());
        assertNull(ci.getVideoUrl());

        // Here tpat is a flat object with a checkpoint key rather than a play_percentage array,
        // and the GET with the matching event_id still makes v3 the finder's info.
        readThrough("com.vungle", VUNGLE_URL, "{\"id\":\"v3\",\"callToActionDest\":\"x\",\"tpat\":{\"checkpoint.25\":\"https://t.example/v3?event_id=v3\"}}");
        CreativeInfoManager.readGetUrlIfNeeded("com.vungle", "https://t.example/v3?event_id=v3");
        drain();
        assertEquals("v3", finder().getCreativeInfo("com.vungle").getId());
    }
}
