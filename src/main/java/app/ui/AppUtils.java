/*
 * Static helpers for bounded stream reads and for registering a back callback.
 */
package app.ui;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.n_2;

import java.io.IOException;
import java.io.InputStream;

public abstract class AppUtils {
   /**
    * Each read blocks until that many bytes arrive or the stream ends, and returns a shorter array
    * at end of stream.
    */
   public static byte[] readSmallChunk(InputStream stream) throws IOException {
      return stream.readNBytes(16385);
   }

   public static byte[] readLargeChunk(InputStream stream) throws IOException {
      return stream.readNBytes(65537);
   }

   public static void register(OnBackInvokedDispatcher dispatcher, n_2 callback) {
      // Priority 0 is the platform's default priority.
      dispatcher.registerOnBackInvokedCallback(0, callback);
   }
}
