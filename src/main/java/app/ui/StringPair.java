/*
 * Immutable holder pairing a label string with a value string.
 */
package app.ui;

public final class StringPair {
    public final String label;
    public final String value;

    public StringPair(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
