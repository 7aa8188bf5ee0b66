package app.ui;

import android.window.OnBackInvokedDispatcher;

import f.K0;

import java.io.IOException;
import java.io.InputStream;

public abstract class AppUtils {
   public static byte[] readSmallChunk(InputStream stream) throws IOException {
      return stream.readNBytes(16385);
   }

   public static byte[] readLargeChunk(InputStream stream) throws IOException {
      return stream.readNBytes(65537);
   }

   public static void register(OnBackInvokedDispatcher dispatcher, K0 callback) {
      dispatcher.registerOnBackInvokedCallback(0, callback);
   }
}
