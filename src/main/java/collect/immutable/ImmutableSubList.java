/*
 * Read-only window of length elements starting at offset in a parent ImmutableList. Reads shift
 * the index by offset and go to the parent. internalArray returns the parent's own array, so no
 * elements are copied.
 */
package collect.immutable;

import checks.IndexChecks;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final ImmutableList list;
    public final transient int offset;

    public ImmutableSubList(ImmutableList immutableList, int offset, int length) {
        this.list = immutableList;
        this.offset = offset;
        this.length = length;
    }

    @Override // collect.immutable.ImmutableCollection
    public final int endOffset() {
        // Offsets nest. A view at offset 2 over a view at offset 3 of a RegularImmutableList
        // starts at position 5 in the shared array.
        return this.list.startOffset() + this.offset + this.length;
    }

    @Override // collect.immutable.ImmutableCollection
    public final int startOffset() {
        return this.list.startOffset() + this.offset;
    }

    @Override // java.util.List
    public final ImmutableList subList(int fromIndex, int toIndex) {
        // Checked against this view's length, then rebased onto the parent. Nested sub-lists
        // therefore keep referring to the parent's elements instead of stacking view on view.
        IndexChecks.checkRange(fromIndex, toIndex, this.length);
        int i = this.offset;
        return this.list.subList(fromIndex + i, toIndex + i);
    }

    @Override // java.util.List
    public final Object get(int index) {
        // Bounds come from this view's length, so reads past it fail even when the parent has more
        // elements.
        IndexChecks.checkIndex(index, this.length);
        int i = this.offset;
        return this.list.get(index + i);
    }

    @Override // java.util.List, java.util.Collection
    public final int size() {
        return this.length;
    }

    @Override // collect.immutable.ImmutableCollection
    public final Object[] internalArray() {
        return this.list.internalArray();
    }
}
