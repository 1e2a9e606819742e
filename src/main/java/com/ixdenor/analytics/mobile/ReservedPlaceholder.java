/*
 * Declares an empty class with no fields or methods.
 */
package com.ixdenor.analytics.mobile;

class ReservedPlaceholder {
}
