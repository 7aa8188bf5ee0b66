/*
 * Holds one shared ObjectEncoder whose static initializer chains three ProtoHelper map builds
 * once, when the class loads. Its encode method always throws.
 */
package app.telemetry;

import androidx.activity.f_2;
import encoders.ObjectEncoder;

import java.util.HashMap;

public final class FrameEncoder implements ObjectEncoder {
   public static final FrameEncoder INSTANCE;

   static {
      FrameEncoder encoder = new FrameEncoder();
      INSTANCE = encoder;
      // Builds the nested tag maps when the class loads.
      HashMap map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(1));
      // The map is re-wrapped with withIndex under index 2, then 3, and each result becomes the
      // next map.
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 2));
      map = ProtoHelper.createMap(TelemetryRecord.class, ProtoHelper.withIndex(map, 3));
      f_2.y(map);
   }

   @Override
   public final void encode(Object value, Object context) {
      // Throws whatever f_2.h returns for the value, so nothing is encoded.
      throw f_2.h(value);
   }
}
