/*
 * Holds one shared ObjectEncoder whose static initializer chains five ProtoHelper map builds once,
 * at class load. Its encode call always throws.
 */
package app.telemetry;

import androidx.activity.f_2;
import encoders.ObjectEncoder;

import java.util.HashMap;

public final class RuntimeEncoder implements ObjectEncoder {
   public static final RuntimeEncoder INSTANCE;

   static {
      RuntimeEncoder encoder = new RuntimeEncoder();
      INSTANCE = encoder;
      // Builds the nested tag maps when the class loads.
      HashMap map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(1));
      // Each step wraps the previous map with withIndex under the next index, 2 through 5, and
      // builds a new TelemetryRecord map from it.
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 2));
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 3));
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 4));
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 5));
      f_2.y(map);
   }

   @Override
   public final void encode(Object value, Object context) {
      // Throws whatever f_2.h returns for the value and never returns normally.
      throw f_2.h(value);
   }
}
