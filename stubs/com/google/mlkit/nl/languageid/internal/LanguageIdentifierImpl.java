// Stand-in for ML Kit's LanguageIdentifier: no model here; e(text) answers later, on ML Kit's worker thread, a code read plainly from the text — the dominant non-Latin script's language, else the language whose stop words occur most (en it fr de es pt nl) — or "und".
package com.google.mlkit.nl.languageid.internal;

import app.tasks.TranslationTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class LanguageIdentifierImpl {
    public static final String[] LATIN_LANGUAGES = {"en", "it", "fr", "de", "es", "pt", "nl"};
    public static final List<List<String>> STOP_WORDS = Arrays.asList(
            Arrays.asList("the", "and", "is", "are", "you", "this", "that", "with", "have", "not", "for", "of", "to", "it"),
            Arrays.asList("il", "che", "di", "non", "per", "sono", "gli", "della", "questo", "anche", "ciao", "grazie", "è", "mi"),
            Arrays.asList("le", "les", "des", "est", "et", "une", "pour", "pas", "vous", "avec", "dans", "je", "bonjour", "merci"),
            Arrays.asList("der", "die", "das", "und", "ist", "nicht", "ich", "sie", "mit", "ein", "eine", "auf", "danke", "wir"),
            Arrays.asList("el", "los", "las", "y", "es", "por", "una", "para", "pero", "está", "hola", "gracias", "muy", "yo"),
            Arrays.asList("o", "os", "não", "uma", "com", "você", "mais", "obrigado", "olá", "em", "à", "são", "isso", "eu"),
            Arrays.asList("het", "een", "en", "niet", "van", "ik", "je", "met", "voor", "dank", "hallo", "zijn", "wij", "dit"));

    public volatile boolean closed;

    public final TranslationTask e(String text) {
        return new o3.TaskQueue().e(o3.m.INSTANCE, new Identification(this, text));
    }

    public final void close() {
        this.closed = true;
    }

    public static String identify(String text) {
        HashMap<String, Integer> scripts = new HashMap<>();
        int latin = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (!Character.isLetter(codePoint)) {
                continue;
            }
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            String language = scriptLanguage(script, codePoint);
            if (script == Character.UnicodeScript.LATIN) {
                latin++;
            } else if (language != null) {
                scripts.merge(language, 1, Integer::sum);
            }
        }
        String best = null;
        int bestCount = 0;
        for (String language : scripts.keySet()) {
            int count = scripts.get(language);
            if (count > bestCount) {
                best = language;
                bestCount = count;
            }
        }
        if (best != null && bestCount >= latin) {
            // Han with any kana is Japanese
            return best.equals("zh") && scripts.containsKey("ja") ? "ja" : best;
        }
        return latin > 0 ? latinLanguage(text) : "und";
    }

    public static String scriptLanguage(Character.UnicodeScript script, int codePoint) {
        switch (script) {
            case CYRILLIC:
                return "іїєґ".indexOf(Character.toLowerCase(codePoint)) >= 0 ? "uk" : "ru";
            case GREEK: return "el";
            case ARABIC: return "ar";
            case HEBREW: return "he";
            case HAN: return "zh";
            case HIRAGANA:
            case KATAKANA: return "ja";
            case HANGUL: return "ko";
            case THAI: return "th";
            case DEVANAGARI: return "hi";
            case BENGALI: return "bn";
            case GEORGIAN: return "ka";
            case TAMIL: return "ta";
            case TELUGU: return "te";
            case GUJARATI: return "gu";
            case KANNADA: return "kn";
            default: return null;
        }
    }

    public static String latinLanguage(String text) {
        String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}]+");
        int[] hits = new int[LATIN_LANGUAGES.length];
        for (String word : words) {
            for (int i = 0; i < hits.length; i++) {
                if (STOP_WORDS.get(i).contains(word)) {
                    hits[i]++;
                }
            }
        }
        int best = -1;
        HashSet<Integer> tied = new HashSet<>();
        for (int i = 0; i < hits.length; i++) {
            if (hits[i] == 0) {
                continue;
            }
            if (best < 0 || hits[i] > hits[best]) {
                best = i;
                tied.clear();
            } else if (hits[i] == hits[best]) {
                tied.add(i);
            }
        }
        return best < 0 || !tied.isEmpty() ? "und" : LATIN_LANGUAGES[best];
    }

    public static final class Identification implements Callable {
        public final LanguageIdentifierImpl identifier;
        public final String text;

        public Identification(LanguageIdentifierImpl identifier, String text) {
            this.identifier = identifier;
            this.text = text;
        }

        @Override
        public final Object call() throws k3.a_2 {
            if (this.identifier.closed) {
                throw new k3.a_2("LanguageIdentifier has been closed");
            }
            return identify(this.text);
        }
    }
}
