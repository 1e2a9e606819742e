package com.ixdenor.analytics.mobile.base.asserts;

/**
 * Argument checks. Public because its callers live in the package above.
 */
public class Asserts {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Argument must not be null.");
        }
    }
}
