/*
 * Recognises cid: references and turns a raw reference into its bare identifier.
 */
package app.ui;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public abstract class CidUtils {

    /**
     * Matches a case-insensitive "cid:" followed by everything up to whitespace, a quote, an angle
     * bracket or ')'.
     */
    public static final Pattern CID_PATTERN = Pattern.compile("(?i)cid:([^\\s\\\"'<>)]*)");

    /**
     * Null gives "". Otherwise the value is trimmed, a case-insensitive "cid:" prefix is dropped,
     * the rest is percent-decoded, and one enclosing pair of angle brackets is stripped. For
     * example, " CID:%3Cpart+1%3E " becomes "<part+1>" and then "part+1".
     */
    public static String decodeCid(String value) {
        if (value == null) return "";
        String result = value.trim();
        if (result.regionMatches(true, 0, "cid:", 0, 4)) {
            result = result.substring(4);
        }
        try {
            // '+' is escaped first so URLDecoder keeps it as a literal plus instead of a space. On
            // a malformed escape the undecoded text is kept.
            result = URLDecoder.decode(result.replace("+", "%2B"),
                    StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        if (result.startsWith("<") && result.endsWith(">")) {
            result = result.substring(1, result.length() - 1);
        }
        return result;
    }

}
