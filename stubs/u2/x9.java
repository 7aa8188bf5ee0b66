// Stand-in for ML Kit's Translation.getClient (u2.x9.a): a translator for the given options.
package u2;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;

public final class x9 {
    public static TranslatorImpl a(t3.d_2 options) {
        return new TranslatorImpl(options);
    }
}
