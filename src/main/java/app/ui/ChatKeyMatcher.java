/*
 * Boolean check that a key and stamp captured at construction still match the activity's current
 * state. Modes 0 and 1 compare key with currentStatusText and stamp with foregroundSeq. Mode 2
 * compares stamp with lastRefreshTime and key with pendingFolder.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.BooleanSupplier;

public final class ChatKeyMatcher implements BooleanSupplier {
    public final MainActivity activity;
    public final int mode;
    public final String key;
    public final long stamp;

    /**
     * Fixes mode to 2. stamp comes before key here but after it in the other constructor.
     */
    public ChatKeyMatcher(MainActivity activity, long stamp, String key) {
        this.mode = 2;
        this.activity = activity;
        this.stamp = stamp;
        this.key = key;
    }

    public ChatKeyMatcher(MainActivity activity, String key, long stamp, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.stamp = stamp;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0:
                // Both parts must match. key must be non-null, since equals is called on it; a
                // null currentStatusText simply gives false.
                return this.key.equals(this.activity.currentStatusText) && this.stamp == this.activity.foregroundSeq;
            case 1:
                return this.key.equals(this.activity.currentStatusText) && this.stamp == this.activity.foregroundSeq;
            default:
                MainActivity mainActivity = this.activity;
                return this.stamp == mainActivity.lastRefreshTime && this.key.equals(mainActivity.pendingFolder);
        }
    }
}
