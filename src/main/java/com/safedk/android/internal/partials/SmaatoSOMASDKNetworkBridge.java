/*
 * Routes one ad SDK's network activity through a per-SDK gate and records it. Each method logs,
 * checks NetworkBridge.isNetworkEnabled for a fixed SDK key, and then calls the real URL,
 * URLConnection, HttpURLConnection, ConnectivityManager or WebView method. Allowed connection
 * calls also time the request and pass the URL to NetworkBridge.monitorRequest, and response
 * streams or loaded HTML are handed to CreativeInfoManager. A request is reported once: connect
 * reports directly, while the stream and response-code methods report only when the connection was
 * not yet open, so a connect followed by getInputStream yields one report.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class SmaatoSOMASDKNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // A closed gate returns null, which the platform method also returns when there is no
        // active network, so the SDK sees the device as offline.
        return NetworkBridge.isNetworkEnabled("com.smaato") ?
                targetInstance.getActiveNetworkInfo() : null;
    }

    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            // Blocking here stops the connection object from being created at all, and callers see
            // an IOException whose message names the denial.
            throw new IOException("Network access denied.");
        }

        return targetInstance.openConnection();
    }

    public static URLConnection urlOpenConnection(URL targetInstance, Proxy proxy) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->urlOpenConnection(Ljava/net/URL;Ljava/net/Proxy;)Ljava/net/URLConnection;");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            throw new IOException("Network access denied.");
        }

        return targetInstance.openConnection(proxy);
    }

    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            throw new IOException("Network access denied.");
        }

        // The start time is taken before connect so the reported duration covers connection setup;
        // if connect throws, monitorRequest is never reached and nothing is recorded.
        long startTime = System.currentTimeMillis();

        targetInstance.connect();

        String url = targetInstance.getURL().toString();

        NetworkBridge.monitorRequest("com.smaato", startTime, url);
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();

        // The connection's connected field is read by reflection before getInputStream, because
        // getInputStream connects implicitly; read afterwards, it would always be true and the
        // request would never be reported.
        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");

        String url = targetInstance.getURL().toString();
        InputStream res = targetInstance.getInputStream();
        // The caller receives whatever followInputStreamIfNeeded returns, which may be the
        // original stream or one that observes the bytes read for the given URL.
        res = CreativeInfoManager.followInputStreamIfNeeded("com.smaato", url, res);

        if (!isConnectionOpen) {
            NetworkBridge.monitorRequest("com.smaato", startTime, url);
        }

        return res;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();

        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");

        OutputStream res = targetInstance.getOutputStream();
        String url = targetInstance.getURL().toString();

        // Unlike the input path, the URL here is read after getOutputStream, so the connection is
        // already open when getURL runs.
        res = CreativeInfoManager.followOutputStreamIfNeeded("com.smaato", url, res);

        if (!isConnectionOpen) {
            NetworkBridge.monitorRequest("com.smaato", startTime, url);
        }
        return res;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (!NetworkBridge.isNetworkEnabled("com.smaato")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();

        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");

        int res = targetInstance.getResponseCode();

        // The URL is fetched, and readGetUrlIfNeeded is called, only when this call opened the
        // connection; when connect or a stream method already ran, that earlier call did the
        // reporting.
        if (!isConnectionOpen) {
            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("com.smaato", startTime, url);
            CreativeInfoManager.readGetUrlIfNeeded("com.smaato", url);
        }

        return res;
    }

    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        // With the gate closed, the load is dropped silently: no exception is thrown and the
        // WebView keeps its current content.
        if (NetworkBridge.isNetworkEnabled("com.smaato")) {
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);

            targetInstance.loadUrl(url);
        }
    }

    public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("com.smaato")) {
            // The raw HTML is passed on before the load, with the WebView's toString as a key, so
            // the content is recorded even if loading later fails.
            CreativeInfoManager.onDataLoadedToWebView(data, targetInstance.toString());
            targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("SmaatoSOMASDKNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SmaatoSOMASDKNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // This callback is not gated, so page-finished events are logged whether or not network
        // access is enabled.
        NetworkBridge.logWebviewPageFinished(webview, url, "com.smaato");
    }
}
