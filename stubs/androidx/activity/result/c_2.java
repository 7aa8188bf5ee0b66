// Stand-in for AndroidX ActivityResultRegistry's callback entry (c_2): the callback a of one registered key.
package androidx.activity.result;

public final class c_2 {
    public final b_2 a;

    public c_2(b_2 callback) {
        this.a = callback;
    }
}
