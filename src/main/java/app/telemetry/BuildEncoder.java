/*
 * Holds one shared ObjectEncoder that builds a single TelemetryRecord map at class load. Its
 * encode method always throws.
 */
package app.telemetry;

import androidx.activity.f_2;
import encoders.ObjectEncoder;

import java.util.HashMap;

public final class BuildEncoder implements ObjectEncoder {
   public static final BuildEncoder INSTANCE;

   static {
      BuildEncoder encoder = new BuildEncoder();
      INSTANCE = encoder;
      // Builds the tag map when the class loads.
      HashMap map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(1));
      f_2.y(map);
   }

   @Override
   public final void encode(Object value, Object context) {
      // Throws whatever f_2.h returns for the value and never returns normally.
      throw f_2.h(value);
   }
}
