// Stand-in for AndroidX WorkManager's Data (R8 name g): the request's input values; getString/b(key) read a String, c(key) a String[].
package app.mail.worker;

import java.util.LinkedHashMap;

public class InputData {
    public final LinkedHashMap values;

    public InputData(LinkedHashMap values) {
        this.values = new LinkedHashMap(values);
    }

    public final String getString(String key) {
        Object value = this.values.get(key);
        return value instanceof String ? (String) value : null;
    }

    // getString under its R8 name
    public final String b(String key) {
        return getString(key);
    }

    // getStringArray
    public final String[] c(String key) {
        Object value = this.values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }
}
