/*
 * Pairs a library's raw bytes with a name.
 */
package app.ui;

public final class LibraryData {
    public final byte[] data;
    public final String name;

    public LibraryData(final byte[] data, final String name) {
        this.data = data;
        this.name = name;
    }
}
