/*
 * These tests check the per-SDK bridge classes through which file, network, thread, sensor and
 * activity calls are routed. When disabledPermissions in the settings turns a capability off for
 * one SDK, that SDK's bridge refuses or drops the call. Another SDK's bridge, or a capability left
 * on, still goes through to the platform. The network and thread bridges also record stats, which
 * are read back with SafeDKTesting.report. Each test loads its own settings first.
 */
package com.safedk.android.internal.partials;

import static com.safedk.android.SafeDKTesting.report;
import static com.safedk.android.SafeDKTesting.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PartialBridgesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filesOffForOneSdkLeavesTheFileAloneWhileTheOtherSdkReachesIt() throws IOException {
        // Only com.smaato loses files access; the StartApp bridge below is not restricted.
        settings("{\"disabledPermissions\":{\"com.smaato\":[\"files\"]}}");
        File dir = new File(app.getFilesDir(), "ads");
        File file = new File(dir, "ad.txt");
        dir.mkdirs();
        Files.write(file.toPath(), "kept".getBytes());
        // The stream is opened directly, not through a bridge, so the later write refusal comes
        // from the bridge alone.
        FileOutputStream open = new FileOutputStream(file, true);

        // With files off, delete returns false, listing returns an empty array, opening throws
        // FileNotFoundException, and writing throws IOException.
        assertFalse(SmaatoSOMASDKFilesBridge.fileDelete(file));
        assertArrayEquals(new File[0], SmaatoSOMASDKFilesBridge.fileListFiles(dir));
        assertThrows(FileNotFoundException.class, () -> SmaatoSOMASDKFilesBridge.fileOutputStreamCtor(file));
        assertThrows(IOException.class, () -> SmaatoSOMASDKFilesBridge.fileOutputStreamWrite(open, "x".getBytes(), 0, 1));
        // The file still holds only its first content, showing no blocked call touched it.
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));

        // The same open stream written through the unrestricted bridge appends "!".
        StartAppFilesBridge.fileOutputStreamWrite(open, "!".getBytes(), 0, 1);
        open.close();
        assertEquals("kept!", new String(StartAppFilesBridge.fileInputStreamCtor(file).readAllBytes()));
        assertTrue(StartAppFilesBridge.fileDelete(file));
        assertFalse(file.exists());
    }

    @Test
    public void networkOffDeniesConnectionsAndDropsWebViewLoads() throws Exception {
        settings("{\"disabledPermissions\":{\"com.smaato\":[\"network\"]}}");
        // The call is refused with a fixed message before any connection to port 9 is made.
        IOException denied = assertThrows(IOException.class,
                () -> SmaatoSOMASDKNetworkBridge.urlOpenConnection(new URL("http://127.0.0.1:9/ad")));
        assertEquals("Network access denied.", denied.getMessage());
        WebView webView = new WebView(app);
        SmaatoSOMASDKNetworkBridge.webviewLoadUrl(webView, "http://127.0.0.1:9/page");
        // With network off, the WebView load is dropped, so no URL reaches the WebView.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // A denied call records no Network stat.
        assertTrue(report("Network").isEmpty());
    }

    @Test
    public void networkOnMakesTheRequestAndRecordsItOnce() throws Exception {
        settings("{}");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", exchange -> {
            // The response has a fixed 2-byte body, "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ad");
            HttpURLConnection connection = (HttpURLConnection) SmaatoSOMASDKNetworkBridge.urlOpenConnection(url);
            assertEquals(200, SmaatoSOMASDKNetworkBridge.httpUrlConnectionGetResponseCode(connection));
            assertEquals("ok", new String(SmaatoSOMASDKNetworkBridge.urlConnectionGetInputStream(connection).readAllBytes()));
        } finally {
            server.stop(0);
        }
        // Opening the connection, reading the response code and reading the body produce a single
        // Network entry with requests 1.
        List<JSONObject> network = report("Network");
        assertEquals(1, network.size());
        assertEquals("com.smaato", network.get(0).getString("sdk"));
        // host is taken from the URL, here the loopback address.
        assertEquals("127.0.0.1", network.get(0).getString("host"));
        assertEquals(1, network.get(0).getInt("requests"));
        assertTrue(network.get(0).getLong("latency") >= 0);
    }

    @Test
    public void threadStartsAreCountedPerSdk() throws Exception {
        settings("{}");
        AtomicInteger ran = new AtomicInteger();
        Thread first = new Thread(ran::incrementAndGet);
        Thread second = new Thread(ran::incrementAndGet);
        // Both threads really start and run; they are joined before the stats are read.
        SmaatoSOMASDKThreadBridge.threadStart(first);
        SmaatoSOMASDKThreadBridge.threadStart(second);
        first.join();
        second.join();
        assertEquals(2, ran.get());
        List<JSONObject> threads = report("Thread");
        assertEquals(1, threads.size());
        // The two starts merge into one Thread entry with threadCount 2.
        assertEquals(2, threads.get(0).getInt("threadCount"));
    }

    @Test
    public void accelerometerOffRefusesOnlyAccelerometerListeners() {
        settings("{\"disabledPermissions\":{\"com.startapp\":[\"accelerometer\"]}}");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // With the accelerometer off for com.startapp, registering on the accelerometer returns
        // false.
        assertFalse(StartAppAccelerometerBridge.sensorManagerRegisterListener(sensors, listener, accelerometer, SensorManager.SENSOR_DELAY_UI));
        // A listener on the light sensor is registered and stays on the sensor manager, as the
        // next check shows.
        assertTrue(StartAppAccelerometerBridge.sensorManagerRegisterListener(sensors, listener, light, SensorManager.SENSOR_DELAY_UI));
        assertTrue(shadowOf(sensors).hasListener(listener, light));
    }

    @Test
    public void cameraOffDropsCameraIntentsOnly() {
        settings("{\"disabledPermissions\":{\"com.startapp\":[\"camera\"]}}");
        // An image-capture intent is dropped while camera is off, so no activity is recorded as
        // started.
        StartAppCameraBridge.activityStartActivity(app, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertNull(shadowOf(app).getNextStartedActivity());
        // An intent that is not a camera intent still starts.
        StartAppCameraBridge.activityStartActivity(app, new Intent(Intent.ACTION_VIEW));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
