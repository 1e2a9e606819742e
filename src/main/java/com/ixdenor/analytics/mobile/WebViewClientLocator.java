/*
 * Finds once per process which chain of object fields leads from a WebView to its WebViewClient,
 * then uses that chain to read the client out of other WebViews. The constructor builds a probe
 * WebView with a known client and searches its reflected reference fields breadth-first until it
 * meets that exact client. The resulting FieldChain is stored in a shared static AtomicReference,
 * which resolveClient later replays on any WebView. The static reference is created only in the
 * SDK-enabled branch of static setup, so the constructor and resolveClient depend on that branch
 * having run.
 */
package com.ixdenor.analytics.mobile;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdenor.analytics.mobile.base.functional.Optional;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class WebViewClientLocator implements ClientResolver {
    // Optional chain of fields leading from a WebView to its WebViewClient.
    private static AtomicReference<Optional<FieldChain<WebViewClient>>> clientChainRef;

    // Static state is only initialized when the SDK is enabled through SafeDK.
    static {
        Logger.d("MoatAnalytics|SafeDK: Execution> Lcom/ixdenor/analytics/mobile/bg;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/bg;-><clinit>()V");
            initStaticFields();
            stats.stopMeasure("Lcom/ixdenor/analytics/mobile/bg;-><clinit>()V");
        }
    }

    WebViewClientLocator(Context context) {
        // compareAndSet keeps the first result if constructors race. A failed search stores an
        // empty Optional rather than null, so later constructors also skip the search.
        if (clientChainRef.get() == null) {
            WebView webView = new WebView(context);
            WebViewClient client = new WebViewClient();
            webView.setWebViewClient(client);
            FieldChain<WebViewClient> chain = findClientChain(webView, client);
            clientChainRef.compareAndSet(null, Optional.ofNullable(chain));
        }
    }

    private FieldChain<WebViewClient> findClientChain(WebView webView, WebViewClient client) {
        Set<FieldChainNode> visited = new HashSet<>();
        Queue<FieldChainNode> frontier = new LinkedList<>();
        // The budget drops by one for each dequeued node and each field after its first, so a node
        // with 4 reference fields uses 1 + 3 = 4 of the 250 units.
        final int searchLimit = 250;
        frontier.add(new FieldChainNode(this, new Field[0], webView));
        int count = 0;
        while (!frontier.isEmpty() && count < searchLimit) {
            ++count;
            FieldChainNode node = frontier.poll();
            // Nodes compare by reached object, so an object reachable by several paths is expanded
            // only once, through the first path dequeued.
            if (visited.contains(node)) continue;
            visited.add(node);
            Map<Field, Object> fieldValues = readReferenceFields(node.value);
            boolean increment = false; // Every field after the first counts toward the search limit.
            for (Field field : fieldValues.keySet()) {
                if (count >= searchLimit) break;
                if (increment) ++count;
                increment = true;
                Object value = fieldValues.get(field);
                FieldChainNode child = new FieldChainNode(this, node.fields, field, value);
                // The match is by identity with the probe client, and the field's declared type
                // must hold a WebViewClient, which is the same condition FieldChain's constructor
                // checks.
                if (value == client && WebViewClient.class.isAssignableFrom(field.getType())) {
                    return new FieldChain<>(this, WebViewClient.class, child.fields);
                }
                else if (value == null || value instanceof UnreadableField) {
                    // Do nothing. Preventing else clause from being run.
                }
                else if (child.fields.length < 5) {
                    // Paths are queued only while shorter than five fields, so any chain returned
                    // has at most five fields.
                    frontier.add(child);
                }
            }
        }
        return null;
    }

    Object readField(Object instance, Field field) {
        // The prior accessibility is restored in finally, so the Field's flag ends as it was
        // whether the read succeeds or fails.
        boolean wasAccessible = field.isAccessible();
        try {
            field.setAccessible(true);
            return field.get(instance);
        } catch (IllegalAccessException | RuntimeException e) {
            // A failed read becomes a marker instead of an exception, so the search skips that
            // field and FieldChain.resolve stops there.
            return new UnreadableField(this, field);
        } finally {
            field.setAccessible(wasAccessible);
        }
    }

    /**
     * Looks only at fields declared by the instance's own class, static ones included, and skips
     * primitive types and java.lang types such as String or the boxed numbers.
     */
    private Map<Field, Object> readReferenceFields(Object instance) {
        Set<Field> refFields = new HashSet<>();
        Class clazz = instance.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            Class<?> fieldType = field.getType();
            if (fieldType.isPrimitive()) continue;
            String fieldPackage = "";
            Package pkg = fieldType.getPackage();
            if (pkg != null) {
                fieldPackage = pkg.getName();
            }
            if (fieldPackage != null && fieldPackage.equals("java.lang")) continue;
            refFields.add(field);
        }
        return readFieldValues(instance, refFields);
    }

    private Map<Field, Object> readFieldValues(Object instance, Set<Field> fields) {
        Map<Field, Object> values = new HashMap<>();
        for (Field field : fields) {
            values.put(field, readField(instance, field));
        }
        return values;
    }

    static void initStaticFields() {
        clientChainRef = new AtomicReference<>();
    }

    @Override
    public Pair<ViewClientStatus, Optional<WebViewClient>> resolveClient(WebView webView) {
        Optional<FieldChain<WebViewClient>> client = clientChainRef.get();
        final Pair<ViewClientStatus, Optional<WebViewClient>> responsePair;
        // An empty chain means the one-time search failed, so every WebView is reported NOT_FOUND.
        if (!client.isPresent()) {
            responsePair = new Pair<>(ViewClientStatus.NOT_FOUND, Optional.empty());
        } else {
            Object ret = client.get().resolve(webView);
            // A chain that ends at an UnreadableField or a non-client object reports NOT_FOUND.
            if (ret == null || ret instanceof WebViewClient) {
                responsePair = new Pair<>(ViewClientStatus.FOUND, Optional.of((WebViewClient) ret));
            } else {
                responsePair = new Pair<>(ViewClientStatus.NOT_FOUND, Optional.empty());
            }
        }
        return responsePair;
    }
}
