/*
 * Mutable pair holding a v0_2 in `b` and any object in `a`.
 */
package androidx.activity;

import androidx.lifecycle.v0_2;

public final class j_2 {
    public v0_2 b;
    public Object a;
}
