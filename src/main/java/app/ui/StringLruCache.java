/*
 * String-to-string cache bounded by an estimated byte size. The LinkedHashMap keeps entries in
 * access order, so the least recently used ones are evicted first.
 */
package app.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringLruCache {
    public final LinkedHashMap map;
    public final int maxSize;
    public int size;

    public StringLruCache(int variant) {
        this.map = new LinkedHashMap(16, 0.75f, true);
        // The limit is 8388608 bytes, which is 8 MiB.
        this.maxSize = 8388608;
    }

    public final synchronized void clear() {
        this.map.clear();
        this.size = 0;
    }

    public final synchronized void put(String key, String value) {
        String previous = (String)this.map.remove(key);
        if (previous != null) {
            this.size -= (key.length() + previous.length()) * 2;
        }
        // Each entry is estimated at two bytes per char of key plus value; for example, key ab
        // with value xyz costs 10. An entry over the limit on its own is not stored, and any old
        // value for the key has already been removed.
        int entrySize = (key.length() + value.length()) * 2;
        if (entrySize > this.maxSize) {
            return;
        }
        this.map.put(key, value);
        this.size = entrySize + this.size;
        Iterator iterator = this.map.entrySet().iterator();
        while (this.size > this.maxSize && iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            int currentSize = this.size;
            String entryText = entry.getKey() + (String)entry.getValue();
            int entryLength = entryText.length();
            int entryBytes = 2 * entryLength;
            this.size = currentSize - entryBytes;
            iterator.remove();
        }
    }
}
