/*
 * Outcome of a WebViewClient lookup: found or not found.
 */
package com.ixdenor.analytics.mobile;

enum ViewClientStatus {
    FOUND,
    NOT_FOUND
}
