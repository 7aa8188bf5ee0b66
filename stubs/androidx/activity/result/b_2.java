// Stand-in for AndroidX ActivityResultCallback (b_2): d(result) receives a launched request's result.
package androidx.activity.result;

public interface b_2 {
    void d(Object result);
}
