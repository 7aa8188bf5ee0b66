// Stand-in for ML Kit's LanguageIdentification.getClient (u2.o9.a): a language identifier.
package u2;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

public final class o9 {
    public static LanguageIdentifierImpl a() {
        return new LanguageIdentifierImpl();
    }
}
