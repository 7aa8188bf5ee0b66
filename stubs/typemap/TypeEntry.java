// Stand-in for an obfuscated encoder-registry entry (typemap.TypeEntry) that androidx.activity.f_2.t() makes: it carries one int.
package typemap;

public final class TypeEntry {
    public final int value;

    public TypeEntry(int value) {
        this.value = value;
    }
}
