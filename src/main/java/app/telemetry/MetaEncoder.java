/*
 * Holds one shared ObjectEncoder that builds a single TelemetryRecord map when the class loads.
 * Encoding always throws.
 */
package app.telemetry;

import androidx.activity.f_2;
import encoders.ObjectEncoder;

import java.util.HashMap;

public final class MetaEncoder implements ObjectEncoder {
   public static final MetaEncoder INSTANCE;

   static {
      MetaEncoder encoder = new MetaEncoder();
      INSTANCE = encoder;
      // Builds the tag map when the class loads.
      HashMap map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(1));
      f_2.y(map);
   }

   @Override
   public final void encode(Object value, Object context) {
      // Never returns normally; the object from f_2.h is thrown.
      throw f_2.h(value);
   }
}
