/*
 * Wraps an SDK's response stream: each byte read is returned to the caller unchanged and also
 * appended to an in-memory copy. End of stream or close calls complete, which decodes the copy as
 * UTF-8 and passes it with the SDK name to CreativeInfoManager. The completed flag makes that
 * happen at most once, even when both occur.
 */
package com.safedk.android.internal;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes an SDK's response through unchanged and keeps a copy. When the stream ends or is closed,
 * the whole text goes once to CreativeInfoManager.
 */
public class SafeDKInputStream extends InputStream {

    private final String sdk;
    private final InputStream in;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private boolean completed;

    public SafeDKInputStream(String sdk, InputStream in) {
        this.sdk = sdk;
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b == -1) {
            complete();
        } else {
            copy.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // When len is 0 this returns 0, and nothing is added to the copy.
        int n = in.read(b, off, len);
        if (n == -1) {
            complete();
        } else {
            copy.write(b, off, n);
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
        } finally {
            // Runs in finally, so the copy is reported even when closing the inner stream throws.
            // A stream closed before its end reports only the bytes read so far.
            complete();
        }
    }

    private synchronized void complete() {
        if (!completed) {
            completed = true;
            CreativeInfoManager.onInputStreamReadCompleted(sdk, new String(copy.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
