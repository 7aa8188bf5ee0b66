package app.ui;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SizeLimitedCache
{
    public int size; // in byte

    // ordine di accesso: i meno usati di recente vengono rimossi per primi
    public final LinkedHashMap entries;

    public final int maxSize; // in byte, 2 byte per carattere UTF-16

    public SizeLimitedCache(int variant)
    {
        switch (variant)
        {
            case 1:
                entries = new LinkedHashMap(16, 0.75f, true);
                maxSize = 8388608; // 8 MB
                break;

            default:
                entries = new LinkedHashMap(16, 0.75f, true);
                maxSize = 8388608; // 8 MB
                break;
        }

    }

    public synchronized void clear()
    {
        entries.clear();
        size = 0;
    }

    public synchronized void put(String key, String value)
    {
        // Rimuovi se esiste già
        String old = (String) entries.remove(key);
        if (old != null)
        {
            size -= (key.length() + old.length()) * 2;
        }

        int addedSize = (key.length() + value.length()) * 2;
        if (addedSize > maxSize)
        {
            return; // troppo grande per essere cache
        }

        entries.put(key, value);
        size += addedSize;

        // Rimuovi vecchi se oltre il limite
        Iterator it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext())
        {
            Map.Entry e = (Map.Entry) it.next();
            String entryKey = (String) e.getKey();
            String entryValue = (String) e.getValue();
            size -= (entryKey.length() + entryValue.length()) * 2;
            it.remove();
        }
    }
}
