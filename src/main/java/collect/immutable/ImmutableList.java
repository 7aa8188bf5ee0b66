/*
 * Base for read-only random-access lists. Subclasses supply size and get, and this class builds
 * contains, indexOf, equals, hashCode, iteration and sub-lists on top of them. Sub-lists are views
 * through ImmutableSubList that share the parent's storage rather than copying it. The index-based
 * mutators here all throw UnsupportedOperationException.
 */
package collect.immutable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import checks.IndexChecks;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Shared by every empty list. With size 0 its index can never move, because next and previous
     * throw before changing it, so sharing it carries no state between users.
     */
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    @Override // collect.immutable.ImmutableCollection
    public int copyInto(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
        return size;
    }

    @Override // java.util.List
    public final void add(int index, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List, java.util.Collection
    public final boolean contains(Object o) {
        // A null argument always gives false, because indexOf never matches null.
        return indexOf(o) >= 0;
    }

    @Override // java.util.List
    public ImmutableList subList(int fromIndex, int toIndex) {
        // After IndexChecks.checkRange, the full range returns this list, an empty range returns
        // the shared EMPTY, and anything else returns a view. Example: size 5, subList(1, 4) gives
        // a view with offset 1 and length 3.
        IndexChecks.checkRange(fromIndex, toIndex, size());
        int i = toIndex - fromIndex;
        if (i == size()) {
            return this;
        }
        return i == 0 ? RegularImmutableList.EMPTY : new ImmutableSubList(this, fromIndex, i);
    }

    @Override // java.util.List, java.util.Collection
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equal to any List holding the same elements in the same order, not only to other
        // ImmutableLists.
        if ((object instanceof List)) {
            List list = (List) object;
            int size = size();
            if (size == list.size()) {
                // RandomAccess lists are compared by index; others are compared by walking both
                // iterators in step.
                if ((list instanceof RandomAccess)) {
                    for (int i = 0; i < size; i++) {
                        Object element = get(i);
                        Object other = list.get(i);
                        if (element != other && (element == null || !element.equals(other))) {
                            return false;
                        }
                    }
                    return true;
                }
                ImmutableListIterator iterator = listIterator(0);
                Iterator otherIterator = list.iterator();
                while (iterator.hasNext()) {
                    if (!otherIterator.hasNext()) {
                        return false;
                    }
                    Object next = iterator.next();
                    Object otherNext = otherIterator.next();
                    if (next != otherNext && (next == null || !next.equals(otherNext))) {
                        return false;
                    }
                }
                // Equal only if the other iterator is also exhausted.
                return !otherIterator.hasNext();
            }
        }
        return false;
    }

    @Override // java.util.List
    public final ImmutableListIterator listIterator(int i) {
        int size = size();
        // The position may equal size, giving an iterator that starts at the end for backward
        // walks.
        if (i < 0 || i > size) {
            throw new IndexOutOfBoundsException(IndexChecks.badIndexMessage(i, size, "index"));
        }
        // Empty lists return the shared EMPTY_ITERATOR instead of creating a new one.
        return isEmpty() ? EMPTY_ITERATOR : new ImmutableListIterator(this, i);
    }

    @Override // java.util.List, java.util.Collection
    public final int hashCode() {
        int size = size();
        int hash = 1;
        for (int i = 0; i < size; i++) {
            // Follows the List.hashCode formula, so equal lists of other types hash the same.
            // Example: a one-element list [a] gives 31 + a.hashCode(). Each element must be
            // non-null.
            hash = (hash * 31) + get(i).hashCode();
        }
        return hash;
    }

    @Override // java.util.List
    public final int indexOf(Object o) {
        // Null is never found. RegularImmutableList.get rejects null slots, and calling equals on
        // null would throw.
        if (o == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override // java.util.List, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public final int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        }
        // Scans from the end so that the last match wins.
        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    public final Object set(int index, Object obj) {
        throw new UnsupportedOperationException();
    }
}
