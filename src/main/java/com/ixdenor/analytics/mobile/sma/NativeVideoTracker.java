package com.ixdenor.analytics.mobile.sma;

/**
 * Tracks a native video ad. Public because VASTView, in another package, holds and stops one.
 */
public interface NativeVideoTracker {
    void stopTracking();
}
