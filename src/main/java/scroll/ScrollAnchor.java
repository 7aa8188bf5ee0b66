package scroll;

// Scroll position of a list: the first visible row (by its tag key) and the offset into it, plus the raw scrollY.
public final class ScrollAnchor {
    public final String key;
    public final int offset;
    public final int scrollY;

    public ScrollAnchor(String key, int offset, int scrollY) {
        this.key = key;
        this.offset = offset;
        this.scrollY = scrollY;
    }
}
