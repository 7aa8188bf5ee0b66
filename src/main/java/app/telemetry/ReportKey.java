/*
 * Value key built from four fields of a ReportBuilder: name, settings, tag and source. Equality
 * and hashing walk these four plus five always-null slots, in one fixed order, so equal keys
 * always hash equal.
 */
package app.telemetry;

import common.Preconditions;
import model.ReportBuilder;

import java.util.Arrays;

public final class ReportKey {
   public final String name;
   public final SettingsInfo settings;
   public final SourceInfo source;
   public final String tag;

   /**
    * Each cast throws ClassCastException if the builder holds a value of another type; nulls are
    * copied through.
    */
   public ReportKey(ReportBuilder builder) {
      this.name = (String)builder.name;
      this.settings = (SettingsInfo)builder.settings;
      this.tag = (String)builder.tag;
      this.source = (SourceInfo)builder.source;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if (other != this) {
         if (!(other instanceof ReportKey)) {
            return false;
         }

         ReportKey that = (ReportKey)other;
         // Slots this key never fills are compared as null.
         if (!Preconditions.areEqual(this.name, that.name) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual(this.settings, that.settings) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual(this.tag, that.tag) || !Preconditions.areEqual(this.source, that.source) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual((Object)null, (Object)null) || !Preconditions.areEqual((Object)null, (Object)null)) {
            result = false;
         }
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // The slot order must stay in step with equals: name, null, settings, null, tag, source,
      // then three nulls. Arrays.hashCode tolerates null fields, so a key with every field null
      // still hashes.
      return Arrays.hashCode(new Object[]{this.name, null, this.settings, null, this.tag, this.source, null, null, null});
   }
}
