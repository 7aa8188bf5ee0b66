/*
 * Holds a key, an insertion-ordered map and a text builder for callers to fill.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class TextBuffer {
   public final String key;
   public final LinkedHashMap entries = new LinkedHashMap<>();
   public final StringBuilder builder = new StringBuilder();

   public TextBuffer(String key) {
      this.key = key;
   }
}
