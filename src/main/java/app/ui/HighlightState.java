/*
 * Mutable holder for search highlight state, shared with SearchTextWatcher.
 */
package app.ui;

public final class HighlightState {
    public String query;
    public String label;
    public int index;
    public boolean active;
    public android.text.SpannableString highlightedText;
    public android.text.SpannableString highlightedLabel;
}
