/*
 * Writes a ReportMetrics value into an ObjectEncoderContext as five named fields. The static
 * initializer builds one FieldDescriptor per field once, at class load, each from its own
 * TelemetryRecord map tagged with an index from 1 to 5. encode then adds each metric under its
 * descriptor.
 */
package app.telemetry;

import androidx.activity.f_2;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.HashMap;

public final class ReportEncoder implements ObjectEncoder {
   public static final ReportEncoder INSTANCE;
   public static final FieldDescriptor duration;
   public static final FieldDescriptor httpResponseCode;
   public static final FieldDescriptor partiallyHandledErrors;
   public static final FieldDescriptor unhandledErrors;
   public static final FieldDescriptor handledErrors;

   static {
      ReportEncoder encoder = new ReportEncoder();
      INSTANCE = encoder;
      HashMap map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(1));
      // Each descriptor pairs a field name with what f_2.s derives from a map built with a
      // distinct index: durationMs 1, handledErrors 2, partiallyHandledErrors 3, unhandledErrors
      // 4, httpResponseCode 5. The field declarations above are in a different order from these
      // indices.
      duration = new FieldDescriptor("durationMs", f_2.s(map));
      map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(2));
      handledErrors = new FieldDescriptor("handledErrors", f_2.s(map));
      map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(3));
      partiallyHandledErrors = new FieldDescriptor("partiallyHandledErrors", f_2.s(map));
      map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(4));
      unhandledErrors = new FieldDescriptor("unhandledErrors", f_2.s(map));
      map = ProtoHelper.createMap(TelemetryRecord.class, new MessageComparator(5));
      httpResponseCode = new FieldDescriptor("httpResponseCode", f_2.s(map));
   }

   @Override
   public final void encode(Object value, Object context) throws IOException {
      // Both casts throw ClassCastException if the encoder is handed any other types.
      ReportMetrics metrics = (ReportMetrics)value;
      ObjectEncoderContext encoderContext = (ObjectEncoderContext)context;
      // Fields are added in index order, 1 to 5. Any IOException thrown by the context propagates
      // and leaves the remaining fields unwritten.
      encoderContext.add(duration, metrics.duration);
      encoderContext.add(handledErrors, metrics.handledErrors);
      encoderContext.add(partiallyHandledErrors, metrics.partiallyHandledErrors);
      encoderContext.add(unhandledErrors, metrics.unhandledErrors);
      encoderContext.add(httpResponseCode, metrics.httpResponseCode);
   }
}
