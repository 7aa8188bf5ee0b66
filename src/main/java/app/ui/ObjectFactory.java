/*
 * Creates a fresh object for a type code on each apply call, so it can serve as a lazy factory
 * such as a map's computeIfAbsent mapping function. Most codes yield an empty collection or a new
 * helper object and ignore the key. Codes 20, 21, 25 and 28 instead pass the key, cast to String,
 * to a helper together with a fixed prefix.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.function.Function;

public final class ObjectFactory implements Function
{
    /**
     * Chooses the product; codes below 0 or above 28 fall to default and get a new ArrayList.
     */
    public final int type;

    public ObjectFactory(int type)
    {
        this.type = type;
    }

    @Override
    public final Object apply(Object key)
    {
        switch (type) {
            case 0:
                return new GenerationGuard();
            case 1:
                return new ArrayList();
            case 2:
                return new Object();
            case 3:
                return new ArrayList();
            case 4:
                return new Gate();
            case 5:
                return new ArrayList();
            case 6:
                return new Object();
            case 7:
                return new Object();
            case 8:
                return new Object();
            case 9:
                return new GenerationGuard();
            case 10:
                return new Gate();
            case 11:
                return new Object();
            case 12:
                return new ArrayList();
            case 13:
                return new Gate();
            case 14:
                return new ArrayList();
            case 15:
                // Set backed by IdentityHashMap, so membership compares references with == rather
                // than equals.
                return Collections.newSetFromMap(new IdentityHashMap());
            case 16:
                return new ArrayList();
            case 17:
                return new ArrayList();
            case 18:
                return new ChatViewHolder();
            case 19:
                return new ArrayList();
            case 20:
                // A key that is not a String throws ClassCastException here.
                return androidx.activity.f_2.A("\ud83d\udce7  ", ((String) key));
            case 21:
                return androidx.activity.f_2.A("\ud83d\udce7  ", ((String) key));
            case 22:
                return new ArrayList();
            case 23:
                return new ArrayList();
            case 24:
                return new ArrayList();
            case 25:
                return androidx.activity.f_2.A("\ud83d\udce7  ", ((String) key));
            case 26:
                return new LinkedHashMap();
            case 27:
                return new ArrayList();
            case 28:
                return androidx.activity.f_2.A("\ud83d\udce7  ", ((String) key));
            default:
                return new ArrayList();
        }
    }
}
