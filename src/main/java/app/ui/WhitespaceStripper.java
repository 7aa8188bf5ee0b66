/*
 * Code-point consumer that appends each code point to a shared StringBuilder unless it is
 * whitespace, a space character, or of type 15 or 16, which Character defines as CONTROL and
 * FORMAT.
 */
package app.ui;

import java.util.function.IntConsumer;

public final class WhitespaceStripper implements IntConsumer {
    public final StringBuilder builder;

    public WhitespaceStripper(StringBuilder sb) {
        this.builder = sb;
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int cp) {
        int type = Character.getType(cp);
        if (Character.isWhitespace(cp) || Character.isSpaceChar(cp) || type == 16 || type == 15) {
            return;
        }
        this.builder.appendCodePoint(cp);
    }
}
