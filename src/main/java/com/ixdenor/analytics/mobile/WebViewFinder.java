/*
 * A contract for picking out the WebView inside an ad container view, with an empty Optional when
 * none is chosen.
 */
package com.ixdenor.analytics.mobile;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdenor.analytics.mobile.base.functional.Optional;

interface WebViewFinder {
    Optional<WebView> findWebView(ViewGroup adContainer);
}
