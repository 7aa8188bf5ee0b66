// Stand-in for an obfuscated encoder-registry binding (typebind.TypeBinding) that androidx.activity.f_2.u() makes: it carries one int.
package typebind;

public final class TypeBinding {
    public final int value;

    public TypeBinding(int value) {
        this.value = value;
    }
}
