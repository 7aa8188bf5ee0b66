/*
 * Array-backed ImmutableList whose contents are the first length slots of elements; the array may
 * be longer than length. The shared EMPTY instance wraps a zero-length array.
 */
package collect.immutable;

import java.util.Objects;

import checks.IndexChecks;

public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);
    public final transient int length;
    public final transient Object[] elements;

    /**
     * The array is kept without copying, so the caller must not change it afterwards.
     */
    public RegularImmutableList(int size, Object[] elements) {
        this.elements = elements;
        this.length = size;
    }

    @Override // collect.immutable.ImmutableCollection
    public final int copyInto(Object[] dst) {
        Object[] source = this.elements;
        int i = this.length;
        // Copies only the first length slots, so any extra capacity in elements is never exposed.
        System.arraycopy(source, 0, dst, 0, i);
        return i;
    }

    @Override // collect.immutable.ImmutableCollection
    public final int endOffset() {
        return this.length;
    }

    @Override // collect.immutable.ImmutableCollection
    public final int startOffset() {
        return 0;
    }

    @Override // java.util.List
    public final Object get(int index) {
        IndexChecks.checkIndex(index, this.length);
        Object obj = this.elements[index];
        // A null slot within range throws NullPointerException instead of being returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override // java.util.List, java.util.Collection
    public final int size() {
        return this.length;
    }

    @Override // collect.immutable.ImmutableCollection
    public final Object[] internalArray() {
        return this.elements;
    }
}
