/*
 * Looks up the WebViewClient set on a WebView and reports through ViewClientStatus whether one was
 * found.
 */
package com.ixdenor.analytics.mobile;

import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdenor.analytics.mobile.base.functional.Optional;

interface ClientResolver {
    Pair<ViewClientStatus, Optional<WebViewClient>> resolveClient(WebView webView);
}
