/*
 * A marker returned in place of a field's value when reflective reading fails, recording which
 * field could not be read. Equality and hash follow the field alone, so the owner plays no part in
 * comparison.
 */
package com.ixdenor.analytics.mobile;

import com.ixdenor.analytics.mobile.base.asserts.Asserts;

import java.lang.reflect.Field;

final class UnreadableField {
    final WebViewClientLocator owner;
    private final Field field;

    UnreadableField(WebViewClientLocator owner, Field field) {
        this.owner = owner;
        Asserts.checkNotNull(field);
        this.field = field;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            isEquals = false;
        } else {
            UnreadableField other = (UnreadableField) obj;
            isEquals = field.equals(other.field);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }
}
