/*
 * Tells callers whether debug-level logging should be emitted.
 */
package com.ixdenor.analytics.mobile;

interface LogConfig {
    boolean isDebugLoggingEnabled();
}
