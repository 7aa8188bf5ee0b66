/*
 * Function that returns a fresh object on each call, with the shape chosen by the kind fixed at
 * construction. The possible results are a plain Object, an empty ArrayList, a BusyGate or
 * LatestRequestGuard, an identity-based set, a RecipientFields, an empty insertion-ordered
 * LinkedHashMap, or a label string built from the input. Because every call builds a new instance,
 * no two calls share the same returned object, even for the same key.
 */
package app.ui;

import app.ui.AlertDialogFactory;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public final class FactoryFunction implements Function {
    public final int kind;

    public FactoryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        // The cast runs before the switch for every kind. A non-String argument therefore throws
        // ClassCastException, even in branches that never read it; null passes the cast.
        String addressKey = (String) obj;
        switch (kind) {
            case 0:
                return new Object();
            case 1:
                return new ArrayList();
            case 2:
                return new BusyGate();
            case 3:
                return new Object();
            case 4:
                return new ArrayList();
            case 5:
                return new ArrayList();
            case 6:
                return new Object();
            case 7:
                return new Object();
            case 8:
                return new Object();
            case 9:
                return new LatestRequestGuard();
            case 10:
                return new LatestRequestGuard();
            case 11:
                return new BusyGate();
            case 12:
                return new ArrayList();
            case 13: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 14: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                // newSetFromMap over an IdentityHashMap gives a set that compares members with ==
                // rather than equals, so two equal but distinct objects are both kept.
                return Collections.newSetFromMap(new IdentityHashMap());
            }
            case 15: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 16: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 17: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new RecipientFields();
            }
            case 18: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 19: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 20: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                // Kinds 20, 21, 25 and 27 all produce the same kind of value: the input key passed
                // to AlertDialogFactory.labelWith together with the same fixed prefix string.
                return AlertDialogFactory.labelWith("\ud83d\udce7  ", addressKey);
            }
            case 21: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return AlertDialogFactory.labelWith("\ud83d\udce7  ", addressKey);
            }
            case 22: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 23: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 24: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                // LinkedHashMap keeps insertion order, so iteration over the returned map follows
                // the order in which entries were put.
                return new LinkedHashMap();
            }
            case 25: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return AlertDialogFactory.labelWith("\ud83d\udce7  ", addressKey);
            }
            case 26: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            case 27: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return AlertDialogFactory.labelWith("\ud83d\udce7  ", addressKey);
            }
            case 28: {
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                return new ArrayList();
            }
            // Any kind below 0 or above 28 lands here and yields a plain Object.
            default: {
                ConcurrentHashMap concurrentHashMap = SortingRules.rulesCache;
                return new Object();
            }
        }
    }
}
