package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

// Memory cache bounded in bytes; the kind tells what it holds: 0 LibraryData, 1 Bitmap, 2 and 3 String.
public final class BitmapCache extends LruCache {
    public final int kind;

    public BitmapCache(int maxSizeBytes, int kind) {
        super(maxSizeBytes);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (this.kind) {
            case 0:
                return Math.max(1, ((LibraryData) value).data.length);
            case 1:
                return Math.max(1, ((Bitmap) value).getByteCount());
            default:
                return Math.max(1, ((String) value).length() * 2);
        }
    }
}
