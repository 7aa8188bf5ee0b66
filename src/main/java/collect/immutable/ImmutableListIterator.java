/*
 * Bidirectional cursor over an ImmutableList that reads elements through get and rejects add and
 * set. The index sits between elements. next returns the element at index and then increments it;
 * previous decrements first and returns the element at the new index. The size is captured once at
 * construction, and the list cannot change, so it stays valid.
 */
package collect.immutable;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import checks.IndexChecks;

import iteration.BaseListIterator;

public final class ImmutableListIterator extends BaseListIterator implements ListIterator {
    public int index;
    public final ImmutableList list;
    public final int size;

    public ImmutableListIterator(ImmutableList list, int position) {
        super(2);
        int size = list.size();
        // The position may equal size; next at that position throws NoSuchElementException.
        if (position < 0 || position > size) {
            throw new IndexOutOfBoundsException(IndexChecks.badIndexMessage(position, size, "index"));
        }
        this.list = list;
        this.index = position;
        this.size = size;
    }

    @Override // iteration.BaseListIterator
    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.index;
        // Example: size 3 and index 2. next returns element 2 and leaves index at 3, so hasNext
        // becomes false.
        this.index = i + 1;
        return elementAt(i);
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Example: from index 3, previous returns element 2 and sets index back to 2.
        int i = this.index - 1;
        this.index = i;
        return elementAt(i);
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Gives -1 at the start, as the ListIterator contract requires.
        return this.index - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object e) {
        throw new UnsupportedOperationException();
    }
}
