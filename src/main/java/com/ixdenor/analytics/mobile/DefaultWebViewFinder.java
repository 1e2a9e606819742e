/*
 * Finds the single WebView inside an ad container by breadth-first search over nested ViewGroups,
 * walking children through ViewGroupIterable. The container itself is the answer when it is a
 * WebView. An empty Optional means no WebView was found, or more than one was.
 */
package com.ixdenor.analytics.mobile;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdenor.analytics.mobile.base.functional.Optional;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

class DefaultWebViewFinder implements WebViewFinder {
    @Override
    public Optional<WebView> findWebView(ViewGroup adContainer) {
        Optional<WebView> webViewRef;
        if (adContainer instanceof WebView) {
            webViewRef = Optional.of((WebView) adContainer);
        } else {
            WebView foundWebView = null;
            Queue<ViewGroup> frontier = new LinkedList<>();
            frontier.add(adContainer);
            Set<ViewGroup> visited = new HashSet<>();
            boolean multipleFound = false;
            // The limit counts dequeued ViewGroups, not children, so the 101st group in
            // breadth-first order is never opened and a WebView below it is missed.
            int searchLimit = 100; // Number of ViewGroups to check before giving up.
            int cnt = 0;
            while (!frontier.isEmpty() && cnt < searchLimit) {
                ++cnt;
                ViewGroup parentView = frontier.poll();
                for (View child : new ViewGroupIterable(parentView)) {
                    if (child instanceof WebView) {
                        // A second WebView makes the container ambiguous, so the first match is
                        // cleared and both loops stop, which yields an empty Optional.
                        if (foundWebView != null) {
                            Log.e("MoatWebViewHound", "Ambiguous ad container: multiple WebViews reside within it.");
                            foundWebView = null;
                            multipleFound = true;
                            break;
                        }
                        foundWebView = (WebView) child;
                    }
                    // A WebView is itself a ViewGroup in Android, so it is also queued and its own
                    // children are searched.
                    if (child instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) child;
                        // The visited set keeps a group from being queued and counted against the
                        // limit more than once.
                        if (!visited.contains(vg)) {
                            visited.add(vg);
                            frontier.add(vg);
                        }
                    }
                }
                if (multipleFound) break;
            }
            webViewRef = Optional.ofNullable(foundWebView);
        }
        return webViewRef;
    }
}
