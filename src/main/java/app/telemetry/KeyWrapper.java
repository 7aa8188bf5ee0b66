/*
 * Wraps the single ReportKey taken from a KeyBuilder. Equality and hashing cover that key plus
 * three always-null slots, so wrappers with equal keys compare and hash alike.
 */
package app.telemetry;

import common.Preconditions;
import support.KeyBuilder;

import java.util.Arrays;

public final class KeyWrapper {
   public final ReportKey key;

   public KeyWrapper(KeyBuilder builder) {
      // The cast throws ClassCastException if builder.key is not a ReportKey; a null key is stored
      // as is.
      this.key = (ReportKey)builder.key;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (other != this) {
         if (!(other instanceof KeyWrapper)) {
            return false;
         }

         KeyWrapper that = (KeyWrapper)other;
         // Slots this wrapper never fills are compared as null.
         if (!Preconditions.areEqual(this.key, that.key) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual((Object)null, (Object)null)) {
            result = false;
         }
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Uses the same slot order as equals, with the key first and three nulls. Arrays.hashCode
      // accepts a null key.
      return Arrays.hashCode(new Object[]{this.key, null, null, null});
   }
}
