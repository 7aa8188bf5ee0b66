// Stand-in for AndroidX WorkManager's Data under its R8 name: = InputData.
package app.mail.worker;

import java.util.LinkedHashMap;

public final class g extends InputData {
    public g(LinkedHashMap values) {
        super(values);
    }
}
