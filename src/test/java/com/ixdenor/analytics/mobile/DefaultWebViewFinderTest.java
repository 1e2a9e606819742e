/*
 * Tests DefaultWebViewFinder.findWebView on hand-built view trees. It returns the WebView when
 * exactly one lies within 100 nested ViewGroups, counting the container itself. It returns empty
 * when there is none, when there are two, or when the only one lies deeper. A container that is
 * itself a WebView is returned as is.
 */
package com.ixdenor.analytics.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultWebViewFinderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DefaultWebViewFinder finder = new DefaultWebViewFinder();

    /** A container with `groups` nested ViewGroups (itself included); the innermost is returned. */
    private ViewGroup innermost(ViewGroup container, int groups) {
        ViewGroup parent = container;
        // The loop adds groups - 1 FrameLayouts because the container counts as the first group.
        // For example, groups 3 adds two children, so the returned innermost group is the third
        // level.
        for (int i = 1; i < groups; i++) {
            FrameLayout child = new FrameLayout(context);
            parent.addView(child);
            parent = child;
        }
        return parent;
    }

    @Test
    public void findsTheOneWebViewAtTheDeepestLevelTheLimitReaches() {
        FrameLayout container = new FrameLayout(context);
        WebView webView = new WebView(context);
        // With 100 groups the WebView is a child of the 100th group and is still found; 101 in the
        // next test puts it one level deeper, out of reach.
        innermost(container, 100).addView(webView);
        assertSame(webView, finder.findWebView(container).get());
    }

    @Test
    public void webViewBeyondTheSearchLimitIsNotSeen() {
        FrameLayout container = new FrameLayout(context);
        innermost(container, 101).addView(new WebView(context));
        assertFalse(finder.findWebView(container).isPresent());
    }

    @Test
    public void twoWebViewsGiveEmpty() {
        FrameLayout container = new FrameLayout(context);
        container.addView(new WebView(context));
        // One WebView sits directly in the container and a second under the third group; the
        // finder returns neither.
        innermost(container, 3).addView(new WebView(context));
        assertFalse(finder.findWebView(container).isPresent());
    }

    @Test
    public void containerThatIsAWebViewGivesItself() {
        WebView webView = new WebView(context);
        assertSame(webView, finder.findWebView(webView).get());
    }

    @Test
    public void noWebViewGivesEmpty() {
        FrameLayout container = new FrameLayout(context);
        innermost(container, 4).addView(new android.widget.TextView(context));
        assertFalse(finder.findWebView(container).isPresent());
    }
}
