/*
 * Runnable whose integer tag `b` picks one of five actions to run later on the stored owner `d`,
 * index `c` and payload `e`. Tag 0 delivers a stored result to a registered launcher, or parks it
 * in the registry. Tag 1 reports an intent-sender failure through the registry. Tags 2 and 3
 * forward to a dialog and an intent dispatcher. Any other tag sets a typeface on a TextView.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.widget.TextView;

public final class g implements Runnable {

    /**
     * Tag that selects the branch in run. Values other than 0 to 3 fall to the typeface branch.
     */
    public final int b;

    public final Object d;

    public final int c;

    public final Object e;


    /**
     * Same fields as the second constructor; only the parameter order differs.
     */
    public g(Object owner, int index, Object payload, int kind) {
        this.b = kind;
        this.d = owner;
        this.c = index;
        this.e = payload;
    }

    @Override
    public final void run() {
        switch (b) {

            case 0: {
                h_2 registry = (h_2) d;
                Object result = ((results.ImmediateResult) e).value;
                // An index with no registered key drops the result silently.
                String key = (String) registry.b.get(c);
                if (key != null) {
                    androidx.activity.result.c_2 entry = (androidx.activity.result.c_2) registry.f.get(key);
                    if (entry != null) {
                        androidx.activity.result.b_2 launcher = entry.a;
                        // The result goes to the launcher only if the key was still pending in
                        // `e`. Otherwise it is dropped, even though an entry exists.
                        if (registry.e.remove(key)) {
                            launcher.d(result);
                        }
                    } else {
                        // With no entry registered yet, the result is kept in `g` under the key.
                        registry.h.remove(key);
                        registry.g.put(key, result);
                    }
                }
                break;
            }

            case 1: {
                h_2 registry = (h_2) d;
                Intent intent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                (IntentSender.SendIntentException) e);
                // Passes 0 with the failure intent as the second argument to the registry call.
                registry.a(c, 0, intent);
                break;
            }

            case 2: {
                androidx.biometric.o_2 dialog = (androidx.biometric.o_2) d;
                CharSequence text = (CharSequence) e;
                dialog.T(c, text);
                break;
            }

            case 3: {
                ((intents.IntentDispatcher) e).dispatch((Intent) d, c);
                break;
            }

            default: {
                ((TextView) e).setTypeface((Typeface) d, c);
                break;
            }
        }
    }

    public g(Object payload, Object owner, int index, int kind) {
        this.b = kind;
        this.e = payload;
        this.d = owner;
        this.c = index;
    }
}
