/*
 * Holds an ordered list of reflected fields that lead, read one after another from a starting
 * object, to a value of type T. The owning WebViewClientLocator reads each field. Equality and
 * hashing depend only on the field list.
 */
package com.ixdenor.analytics.mobile;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

final class FieldChain<T> {
    private final List<Field> chain;
    final WebViewClientLocator owner;

    FieldChain(WebViewClientLocator owner, Class clazz, Field[] fields) {
        this.owner = owner;
        if (fields.length == 0) throw new IllegalArgumentException("Must have at least one field in the chain.");
        // Only the last field's declared type is checked against clazz; the intermediate fields
        // are not checked.
        if (!clazz.isAssignableFrom(fields[fields.length-1].getType())) {
            throw new IllegalArgumentException("Last field must be of type " + clazz.getSimpleName() + ".");
        }
        this.chain = Arrays.asList(fields);
    }

    public Object resolve(Object instance) {
        Object ret = instance;
        for (Field field : chain) {
            ret = owner.readField(ret, field);
            // Stops at the first null or unreadable link and returns that null or UnreadableField
            // rather than a T, so callers must check the result's type.
            if (ret == null || ret instanceof UnreadableField) break;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            isEquals = false;
        } else {
            FieldChain<?> other = (FieldChain<?>) obj;
            isEquals = chain.equals(other.chain);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        return chain.hashCode();
    }
}
