/*
 * Helpers for adapting mail HTML to the app's colours and to a narrow view. Precompiled patterns
 * find style attributes, style blocks, height and fixed-width rules, and white bgcolor attributes.
 * toHexColor and wrapWithBackground wrap a body in the chosen colours. replaceBackgroundColor
 * rewrites a white background in one CSS declaration and leaves every other declaration unchanged.
 */
package app.ui;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class HtmlStyles {
    /**
     * Two alternatives: a quoted style attribute (groups 1 to 3, where the backreference requires
     * the same closing quote), or a whole style element (groups 4 to 6: opening tag, content,
     * closing tag). (?s) lets content span lines.
     */
    public static final Pattern styleAttrPattern = Pattern.compile("(?is)(\\bstyle\\s*=\\s*)([\"'])(.*?)\\2|(<style\\b[^>]*>)(.*?)(</style\\s*>)");
    /**
     * Matches a height declaration only at the start or right after ";" or "{". Because "min-"
     * sits before "height" in "min-height: 10px", that text is not matched here and is left to the
     * next pattern.
     */
    public static final Pattern heightPattern = Pattern.compile("(?i)(^|[;{])\\s*height\\s*:[^;}]*;?");
    public static final Pattern minHeightPattern = Pattern.compile("(?i)(^|[;{])\\s*min-height\\s*:[^;}]*;?");
    /**
     * Matches width, min-width or max-width with a number and optional unit, or a
     * min/max/fit-content keyword, plus an optional !important. The negative lookahead skips a
     * value of exactly 100%, e.g. "width:100%" does not match but "width:600px" does.
     */
    public static final Pattern widthPattern = Pattern.compile("(?i)(^|[;{])\\s*(?:min-width|max-width|width)\\s*:\\s*(?:(?!(?:100(?:\\.0+)?\\s*%))\\d+(?:\\.\\d+)?\\s*(?:px|pt|em|rem|vw|vh|vmin|vmax|%)?|(?:min|max|fit)-content)\\s*(?:!important)?\\s*;?");
    public static final Pattern heightAttrPattern = Pattern.compile("(?i)\\s+height\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    /**
     * Group 1 keeps the tag name and the attributes before width, so only the width attribute can
     * be dropped. It applies only to the listed layout tags, excludes 100% in all three quoting
     * styles, and needs whitespace or the end of the tag right after the value.
     */
    public static final Pattern widthAttrPattern = Pattern.compile("(?i)(<(?:table|tbody|thead|tfoot|tr|td|th|colgroup|col|div|section|article|center|font)\\b[^>]*?)\\s+width\\s*=\\s*(?:\"\\s*(?!(?:100(?:\\.0+)?\\s*%))\\d+(?:\\.\\d+)?\\s*(?:px|%)?\\s*\"|'\\s*(?!(?:100(?:\\.0+)?\\s*%))\\d+(?:\\.\\d+)?\\s*(?:px|%)?\\s*'|(?!(?:100(?:\\.0+)?\\s*%))\\d+(?:\\.\\d+)?(?:px|%)?)(?=\\s|/?>)");
    /**
     * Finds bgcolor set to white, written as fff, ffffff (with or without #) or "white". Groups 1
     * to 3 cover the quoted form and groups 4 to 5 the unquoted one.
     */
    public static final Pattern bgColorPattern = Pattern.compile("(?i)(\\bbgcolor\\s*=\\s*)([\"'])(#?(?:fff|ffffff)|white)\\2|(\\bbgcolor\\s*=\\s*)(#?(?:fff|ffffff)|white)(?=\\s|/?>)");

    public static String toHexColor(int n) {
        // Alpha is masked off, so 0xFF202124 gives "#202124", and a fully transparent colour still
        // prints its RGB digits.
        return String.format(Locale.ROOT, "#%06X", (n & 0xFFFFFF));
    }

    public static String wrapWithBackground(int n, int n2, String string) {
        // A null body becomes an empty string, so the result is always a complete document.
        if (string == null) string = "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html><body style=\"margin:0;padding:16px;background-color:");
        stringBuilder.append(toHexColor(n));
        stringBuilder.append(";color:");
        stringBuilder.append(toHexColor(n2));
        // The colours are repeated on an inner div as well as the body, which gives the content
        // its own padded box in the same colours.
        stringBuilder.append("\"><div style=\"background-color:");
        stringBuilder.append(toHexColor(n));
        stringBuilder.append(";color:");
        stringBuilder.append(toHexColor(n2));
        stringBuilder.append(";padding:12px\">");
        stringBuilder.append(string);
        stringBuilder.append("</div></body></html>");
        return stringBuilder.toString();
    }

    // Replaces a white background value in a single CSS declaration with the given replacement
    public static String replaceBackgroundColor(int offset, int end, String source, String replacement) {
        int quote = '\0';
        boolean escaped = false;
        int parentheses = 0;
        int colon = -1;
        // Scans for the first colon outside quotes and parentheses, so a colon inside a quoted
        // string or a url(...) is not taken as the property separator.
        for (int i = offset; i < end; i++) {
            char character = source.charAt(i);
            if (quote != '\0') {
                // Inside quotes, a backslash escapes the next character, so an escaped quote does
                // not end the string.
                if (escaped) {
                    escaped = false;
                } else if (character == '\\') {
                    escaped = true;
                } else if (character == (char) quote) {
                    quote = '\0';
                }
            } else if (character == '\'' || character == '"') {
                quote = character;
            } else if (character == '(') {
                parentheses++;
            } else if (character == ')') {
                // Clamped at zero, so a stray ")" cannot make the depth negative and hide a later
                // colon.
                parentheses = Math.max(0, parentheses - 1);
            } else if (character == ':' && parentheses == 0) {
                colon = i;
                break;
            }
        }
        // Text with no top-level colon is not a declaration and is returned unchanged.
        if (colon < 0) return source.substring(offset, end);
        String property = source.substring(offset, colon).trim();
        if (!property.equalsIgnoreCase("background-color") && !property.equalsIgnoreCase("background")) {
            return source.substring(offset, end);
        }
        int valueStart = colon + 1;
        while (valueStart < end && Character.isWhitespace(source.charAt(valueStart))) {
            valueStart++;
        }
        int valueEnd = end;
        while (valueEnd > valueStart && Character.isWhitespace(source.charAt(valueEnd - 1))) {
            valueEnd--;
        }
        // A trailing !important (any case) is cut off the compared value but stays in the output,
        // since the suffix from valueEnd on is kept. E.g. "background: #FFF !important" becomes
        // "background: " + replacement + " !important".
        if (valueEnd - valueStart >= 10 && source.regionMatches(true, valueEnd - 10, "!important", 0, 10)) {
            valueEnd -= 10;
        }
        while (valueEnd > valueStart && Character.isWhitespace(source.charAt(valueEnd - 1))) {
            valueEnd--;
        }
        // Whitespace is removed and case is folded before comparing, so "RGB( 255, 255, 255 )" is
        // treated as equal to "rgb(255,255,255)".
        String value = source.substring(valueStart, valueEnd).toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
        if (!(value.equals("white")
                || value.equals("#fff")
                || value.equals("#ffffff")
                || value.equals("rgb(255,255,255)")
                || value.equals("rgba(255,255,255,1)")
                || value.equals("rgba(255,255,255,1.0)")
                || value.equals("rgb(100%,100%,100%)")
                || value.equals("rgba(100%,100%,100%,1)")
                || value.equals("rgba(100%,100%,100%,1.0)"))) {
            // Only the exact forms listed count as white. A value such as "#fff url(x)" or
            // "rgba(255,255,255,0.5)" is returned unchanged.
            return source.substring(offset, end);
        }
        return source.substring(offset, valueStart) + replacement + source.substring(valueEnd, end);
    }
}
