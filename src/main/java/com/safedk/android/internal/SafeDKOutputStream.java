/*
 * Wraps an SDK's request-body stream: each write goes to the real stream first and then to an
 * in-memory copy. Close decodes the copy as UTF-8 and hands it, with the SDK name, to
 * CreativeInfoManager once.
 */
package com.safedk.android.internal;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes an SDK's request body through unchanged and keeps a copy. When the stream is closed, the
 * whole text goes once to CreativeInfoManager.
 */
public class SafeDKOutputStream extends OutputStream {

    private final String sdk;
    private final OutputStream out;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    private boolean completed;

    public SafeDKOutputStream(String sdk, OutputStream out) {
        this.sdk = sdk;
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        // The copy is written after the real write, so bytes whose write threw are never recorded.
        out.write(b);
        copy.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        copy.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            out.close();
        } finally {
            // Locking around the flag makes repeated or concurrent closes report at most once.
            // Being in finally, the report still goes out when the inner close fails.
            synchronized (this) {
                if (!completed) {
                    completed = true;
                    CreativeInfoManager.onOutputStreamWriteCompleted(sdk, new String(copy.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
