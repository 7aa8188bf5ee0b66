// Stand-in for ML Kit's TranslateLanguage (t3.a_2): a(tag) = the translate-language code of a BCP-47 tag, or null when no model exists for it.
package t3;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class a_2 {
    public static final List<String> LANGUAGES = Arrays.asList("af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de",
            "el", "en", "eo", "es", "et", "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it",
            "ja", "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq",
            "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh");

    public static String a(String tag) {
        if (tag == null) {
            return null;
        }
        String language = tag.split("[-_]", 2)[0].toLowerCase(Locale.ROOT);
        return LANGUAGES.contains(language) ? language : null;
    }
}
