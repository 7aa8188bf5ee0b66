// Stand-in for AndroidX WorkManager's Data size check under its R8 name: b(data) = support.WorkRequestValidator.validate.
package u2;

import app.mail.worker.g;

import support.WorkRequestValidator;

public final class c0_2 {
    public static void b(g data) {
        WorkRequestValidator.validate(data);
    }
}
