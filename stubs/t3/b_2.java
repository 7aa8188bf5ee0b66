// Stand-in for ML Kit's TranslateRemoteModel (t3.b_2): the translation model of one language, field c = its code.
package t3;

public final class b_2 {
    public final String c;

    public b_2(String code) {
        this.c = code;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof b_2 && this.c.equals(((b_2) other).c);
    }

    @Override
    public final int hashCode() {
        return this.c.hashCode();
    }
}
