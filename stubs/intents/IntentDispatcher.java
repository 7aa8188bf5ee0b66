// Stand-in for an obfuscated AndroidX intent receiver (intents.IntentDispatcher) that androidx.activity.g mode 3 hands an intent and a code.
package intents;

import android.content.Intent;

public interface IntentDispatcher {
    void dispatch(Intent intent, int code);
}
