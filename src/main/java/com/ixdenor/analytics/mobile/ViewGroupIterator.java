/*
 * Walks a ViewGroup's direct children by index from 0 to getChildCount() minus one, and refuses
 * removal.
 */
package com.ixdenor.analytics.mobile;

import android.view.View;

import java.util.Iterator;

class ViewGroupIterator implements Iterator<View> {
    private int index;
    final ViewGroupIterable parent;

    ViewGroupIterator(ViewGroupIterable parent) {
        this.parent = parent;
        // Starting at -1 lets the first nextView step to index 0.
        index = -1;
    }

    public View nextView() {
        ++index;
        return parent.group.getChildAt(index);
    }

    @Override
    public boolean hasNext() {
        // The child count is read on every call, so children added or removed mid-iteration move
        // the end point.
        return index+1 < parent.group.getChildCount();
    }

    @Override
    public View next() {
        return nextView();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not implemented. Under development.");
    }
}
