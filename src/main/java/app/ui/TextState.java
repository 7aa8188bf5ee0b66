/*
 * Holds a fixed label with an insertion-ordered map and a text buffer, both starting empty and
 * filled by callers.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class TextState {
    public final String label;
    public final LinkedHashMap<String, Object> entries;
    public final StringBuilder buffer;

    public TextState(String key) {
        this.entries = new LinkedHashMap();
        this.buffer = new StringBuilder();
        this.label = key;
    }
}
