// Stand-in for ML Kit's TranslatorOptions (t3.d_2): the source and target language codes of a translator.
package t3;

public final class d_2 {
    public final String source;
    public final String target;

    public d_2(String source, String target) {
        this.source = source;
        this.target = target;
    }
}
