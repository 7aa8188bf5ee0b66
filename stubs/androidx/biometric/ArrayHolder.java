// Stand-in for an R8-merged holder class of androidx.biometric (ArrayHolder): keeps one object (items) and its kind.
package androidx.biometric;

public final class ArrayHolder {
    public final Object items;
    public final int kind;

    public ArrayHolder(Object items, int kind) {
        this.items = items;
        this.kind = kind;
    }
}
