/*
 * Accepts only file names ending in .bin, matched case-sensitively; the directory argument is
 * ignored.
 */
package app.ui;

public final class BinFileFilter implements java.io.FilenameFilter {
    @Override
    public final boolean accept(java.io.File dir, String value) {
        return value.endsWith(".bin");
    }
}
