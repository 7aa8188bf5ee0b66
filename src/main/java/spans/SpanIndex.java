package spans;

// A text with its whitespace dropped, and for every kept character its start and end offset in the original text,
// so that a piece found in the squeezed text can be mapped back (kind: the R8 variant number, 9 = this use).
public final class SpanIndex {
    public final String text;
    public final int[] starts;
    public final int[] ends;

    public SpanIndex(String source, int kind) {
        StringBuilder kept = new StringBuilder(source.length());
        int[] s = new int[source.length()];
        int[] e = new int[source.length()];
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c) || c == '\u00a0' || c == '\ufffc' || c == '\u200b') continue;
            s[kept.length()] = i;
            e[kept.length()] = i + 1;
            kept.append(c);
        }
        this.text = kept.toString();
        this.starts = java.util.Arrays.copyOf(s, kept.length());
        this.ends = java.util.Arrays.copyOf(e, kept.length());
    }
}
