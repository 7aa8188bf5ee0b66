/*
 * Exception subtype of m that passes either a message or a cause straight to the superclass
 * constructor.
 */
package app.telemetry;

import androidx.fragment.app.m;

public final class TransportException extends m {
   public TransportException(String message) {
      super(message);
   }

   public TransportException(Throwable cause) {
      super(cause);
   }
}
