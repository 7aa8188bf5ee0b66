/*
 * Extracts a long key from an object: a file's last modification time for kind 0, or a message's
 * date string parsed as a long for any other kind. The parse throws NumberFormatException when the
 * date is not numeric.
 */
package app.ui;

public final class TimestampExtractor implements java.util.function.ToLongFunction {
    public final int kind;

    public TimestampExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(Object o) {
        switch (kind) {
            case 0:
                return ((java.io.File) o).lastModified();
            default:
                return Long.parseLong(((MailMessage) o).date);
        }
    }
}
