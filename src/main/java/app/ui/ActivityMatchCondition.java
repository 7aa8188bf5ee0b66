/*
 * Answers whether a captured key and number still match the live state of a MainActivity, so work
 * started earlier can tell whether it is stale. The kind picks which pair of activity fields is
 * compared.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.BooleanSupplier;

public final class ActivityMatchCondition implements BooleanSupplier {
   public final int kind;
   public final MainActivity activity;
   public final long timestamp;
   public final String key;

   public ActivityMatchCondition(MainActivity activity, long timestamp, String key) {
      // The three-argument form always sets kind 2, so it takes the default branch.
      this.kind = 2;
      this.activity = activity;
      this.timestamp = timestamp;
      this.key = key;
   }

   public ActivityMatchCondition(MainActivity activity, String key, long timestamp, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.key = key;
      this.timestamp = timestamp;
   }

   @Override
   public final boolean getAsBoolean() {
      // Kinds 0 and 1 run the same check against currentStatusText and foregroundSeq; every other
      // kind, including 2, checks lastRefreshTime and pendingFolder instead.
      switch (this.kind) {
         case 0: {
            MainActivity activity = this.activity;
            return this.key.equals(activity.currentStatusText) && this.timestamp == activity.foregroundSeq;
         }
         case 1: {
            MainActivity activity = this.activity;
            return this.key.equals(activity.currentStatusText) && this.timestamp == activity.foregroundSeq;
         }
         default: {
            MainActivity activity = this.activity;
            return this.timestamp == activity.lastRefreshTime && this.key.equals(activity.pendingFolder);
         }
      }
   }
}
