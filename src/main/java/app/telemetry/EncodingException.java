/*
 * Checked IOException subtype that carries only a message and has no cause constructor.
 */
package app.telemetry;

import java.io.IOException;

public final class EncodingException extends IOException {
   public EncodingException(String message) {
      super(message);
   }
}
