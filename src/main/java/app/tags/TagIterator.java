/*
 * Gives one base whose four fields change meaning by use: a fail-fast iterator over a SlotMap, a
 * bounded short reader over a ByteBuffer, or a view property binder. The binder writes directly on
 * new enough platforms and falls back to a view tag otherwise. Subclasses supply reading, writing
 * and comparing the property.
 */
package app.tags;

import android.os.Build;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import collections.SlotMap;

import common.SharedState;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public abstract class TagIterator {
    // These fields serve the iterator, the buffer reader and the view tag property alike.
    public Object collection;
    public int expectedModCount;
    public int index;
    public int offset;

    /**
     * Creates the SharedState singleton with argument 6 only if none exists; the int constructor
     * skips this.
     */
    public TagIterator() {
        if (SharedState.instance != null) return;
        SharedState.instance = new SharedState(6);
    }

    /**
     * expectedModCount is the limit and offset the base; with offset 8, index 2 reads the short at
     * bytes 10–11, while an index at or past the limit gives 0.
     */
    public int readShortAt(int numberOfCodePoints) {
        if (numberOfCodePoints < this.expectedModCount) return ((ByteBuffer)this.collection).getShort(numberOfCodePoints + this.offset);
        return 0;
    }

    public void checkForComodification() {
        if (((SlotMap)this.collection).modCount != this.expectedModCount) throw new ConcurrentModificationException();
    }

    public abstract Object getTagValue(View view);

    public abstract void setTagValue(View view, Object object);

    /**
     * Stops at the first slot with a non-negative presence entry or at the map length.
     */
    public void skipInvalid() {
        while (true) {
            int n = this.index;
            SlotMap map = (SlotMap)this.collection;
            if (n >= map.length || map.presenceArray[n] >= 0) {
                return;
            }
            this.index = n + 1;
        }
    }

    /**
     * Here offset is the lowest SDK level with a direct setter, index the tag key, and collection
     * the Class a stored tag must match.
     */
    public void bindTag(View view, Object object) {
        if (Build.VERSION.SDK_INT >= this.offset) {
            this.setTagValue(view, object);
        } else {
            Object current;
            if (Build.VERSION.SDK_INT >= this.offset) {
                current = this.getTagValue(view);
            } else {
                current = view.getTag(this.index);
                if (!((Class)this.collection).isInstance(current)) {
                    current = null;
                }
            }
            if (!this.shouldUpdate(current, object)) return;
            // Reuses the compat delegate an adapter wraps or wraps a plain delegate, so the view
            // always gets one before the tag is stored.
            View.AccessibilityDelegate delegate = ViewCompat.d(view);
            AccessibilityDelegateCompat delegateCompat;
            if (delegate == null) {
                delegateCompat = null;
            } else if (delegate instanceof AccessibilityDelegateCompat.AccessibilityDelegateAdapter) {
                delegateCompat = ((AccessibilityDelegateCompat.AccessibilityDelegateAdapter)delegate).a;
            } else {
                delegateCompat = new AccessibilityDelegateCompat(delegate);
            }
            ViewCompat.setAccessibilityDelegate(view, delegateCompat == null ? new AccessibilityDelegateCompat() : delegateCompat);
            view.setTag(this.index, object);
            ViewCompat.i(this.expectedModCount, view);
        }
    }

    public abstract boolean shouldUpdate(Object oldValue, Object newValue);

    public boolean hasNext() {
        if (this.index < ((SlotMap)this.collection).length) return true;
        return false;
    }

    /**
     * offset holds the last returned slot; resetting it to -1 makes a second remove throw, and
     * resyncing expectedModCount keeps this removal from tripping the check.
     */
    public void remove() {
        this.checkForComodification();
        if (this.offset == -1) throw new IllegalStateException("Call next() before removing element from the iterator.");
        SlotMap map = (SlotMap)this.collection;
        map.checkMutable();
        map.removeAt(this.offset);
        this.offset = -1;
        this.expectedModCount = ((SlotMap)this.collection).modCount;
    }

    public TagIterator(int n) {
    }
}
