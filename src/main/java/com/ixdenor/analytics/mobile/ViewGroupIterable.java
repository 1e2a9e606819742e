/*
 * Adapts a ViewGroup's direct children to Iterable for for-each loops; each iterator call returns
 * a fresh ViewGroupIterator positioned before the first child.
 */
package com.ixdenor.analytics.mobile;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

class ViewGroupIterable implements Iterable<View> {
    final ViewGroup group;

    ViewGroupIterable(ViewGroup group) {
        this.group = group;
    }

    @Override
    public Iterator<View> iterator() {
        return new ViewGroupIterator(this);
    }
}
