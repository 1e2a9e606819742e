/*
 * Tests WebViewClientLocator and FieldChain. resolveClient reports NOT_FOUND with an empty value
 * for a WebView under Robolectric. A FieldChain walks its Field array from a root object, reading
 * each field from the previous value. It returns the last value, returns null as soon as a link is
 * null, or returns an UnreadableField met along the way.
 */
package com.ixdenor.analytics.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdenor.analytics.mobile.base.functional.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientLocatorTest {
    /**
     * Holder and Leaf give the chain two links: Holder.next holds the object from which
     * Leaf.client is then read.
     */
    static class Holder {
        Object next;
    }

    static class Leaf {
        WebViewClient client;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final WebViewClientLocator locator = new WebViewClientLocator(context);

    /**
     * getDeclaredField finds fields of any access declared by that class itself, so the
     * package-private fields of Holder and Leaf are found.
     */
    private static Field field(Class<?> clazz, String name) throws NoSuchFieldException {
        return clazz.getDeclaredField(name);
    }

    @Test
    public void clientKeptInRobolectricShadowIsNotFound() {
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        Pair<ViewClientStatus, Optional<WebViewClient>> answer = locator.resolveClient(webView);
        assertEquals(ViewClientStatus.NOT_FOUND, answer.first);
        assertFalse(answer.second.isPresent());
    }

    @Test
    public void chainResolvesToTheValueOrStopsAtNull() throws Exception {
        FieldChain<WebViewClient> chain = new FieldChain<>(locator, WebViewClient.class,
                new Field[]{field(Holder.class, "next"), field(Leaf.class, "client")});
        Holder root = new Holder();
        Leaf leaf = new Leaf();
        leaf.client = new WebViewClient();
        root.next = leaf;
        assertSame(leaf.client, chain.resolve(root));
        // With next null, the walk stops after the first link and returns null without reading
        // Leaf.client.
        root.next = null;
        assertNull(chain.resolve(root));
    }

    @Test
    public void chainStopsAtAnUnreadableField() throws Exception {
        Field next = field(Holder.class, "next");
        FieldChain<WebViewClient> chain = new FieldChain<>(locator, WebViewClient.class,
                new Field[]{next, field(Leaf.class, "client")});
        Holder root = new Holder();
        root.next = new UnreadableField(locator, next);
        // Reading Leaf.client from it would throw: the walk ends on it, and it equals any other for the same Field.
        assertEquals(new UnreadableField(locator, next), chain.resolve(root));
    }
}
