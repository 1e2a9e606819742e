/*
 * A search node pairing a path of fields with the object reached by following that path from the
 * start object in WebViewClientLocator's breadth-first search.
 */
package com.ixdenor.analytics.mobile;

import java.lang.reflect.Field;

class FieldChainNode {
    final Field[] fields;
    final Object value;
    final WebViewClientLocator owner;

    FieldChainNode(WebViewClientLocator owner, Field[] fields, Object value) {
        this.owner = owner;
        this.fields = fields;
        this.value = value;
    }

    /**
     * Copies the parent's path and appends one field, so a parent path of length 2 gives a new
     * array of length 3 and the parent's array is left unchanged.
     */
    FieldChainNode(WebViewClientLocator owner, Field[] fields, Field field, Object value) {
        this.owner = owner;
        this.fields = new Field[fields.length + 1];
        System.arraycopy(fields, 0, this.fields, 0, fields.length);
        this.fields[fields.length] = field;
        this.value = value;
    }

    /**
     * Equality uses only the reached value, so different paths to the same object count as one
     * visited node; value must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals;
        if (this == obj) {
            isEquals = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            isEquals = false;
        } else {
            FieldChainNode node = (FieldChainNode) obj;
            isEquals = value.equals(node.value);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
