/*
 * Holds regular expressions for finding inline styles, style blocks, white bgcolor attributes,
 * links, hrefs, images, size attributes and layout markup in HTML. It also holds helpers that
 * format a colour as hex, wrap a body in a page with fixed background and text colours, and swap a
 * white background value inside a single CSS declaration for a replacement.
 */
package app.ui;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class CssColors {

    /**
     * Groups 1 to 3 capture a style attribute's prefix, quote and content, and \2 forces the same
     * closing quote. Groups 4 to 6 capture a style element's opening tag, content and closing tag.
     * The lazy .*? stops at the first match.
     */
    public static final Pattern STYLE_BLOCK = Pattern.compile("(?is)(\\bstyle\\s*=\\s*)([\"'])(.*?)\\2|(<style\\b[^>]*>)(.*?)(</style\\s*>)");

    /**
     * Matches bgcolor set to fff, ffffff (with or without #) or white. The quoted form uses groups
     * 1 to 3 and the bare form uses groups 4 and 5. The bare form must be followed by whitespace
     * or the tag end, so a longer value such as ffffff0 is not cut short.
     */
    public static final Pattern WHITE_BGCOLOR = Pattern.compile("(?i)(\\bbgcolor\\s*=\\s*)([\"'])(#?(?:fff|ffffff)|white)\\2|(\\bbgcolor\\s*=\\s*)(#?(?:fff|ffffff)|white)(?=\\s|/?>)");

    public static final Pattern LINK_TAG = Pattern.compile("(?is)<a\\b([^>]*)>(.*?)</a\\s*>");

    /**
     * Group 2 is the href value between matching quotes; an unquoted href does not match.
     */
    public static final Pattern HREF_ATTR = Pattern.compile("(?is)\\bhref\\s*=\\s*(['\"])(.*?)\\1");

    /**
     * Matches only when the whole string is one http or https URL with at least 100 non-space
     * characters after the scheme.
     */
    public static final Pattern LONG_URL = Pattern.compile("(?is)^https?://\\S{100,}$");

    public static final Pattern PAYPAL_REFERENCE = Pattern.compile("(?i)(?:PayPal\\s+)?RT\\d{4,};[a-z]{2}_[a-z]{2}\\([^)]{2,40}\\):[a-z0-9.:-]{12,}");

    /**
     * The match includes the leading whitespace, so removing it leaves no gap. The value may be
     * OBJ with or without brackets, either quoted or bare.
     */
    public static final Pattern OBJ_ALT = Pattern.compile("(?i)\\s+alt\\s*=\\s*(?:\"(?:\\[?OBJ\\]?)\"|'(?:\\[?OBJ\\]?)'|(?:\\[?OBJ\\]?))(?=\\s|/?>)");

    public static final Pattern IMG_TAG = Pattern.compile("(?is)<img\\b[^>]*>");

    /**
     * Any table, td or th tag, or a CSS display of grid or flex, counts as a match.
     */
    public static final Pattern LAYOUT_MARKUP = Pattern.compile("(?is)<(?:table|td|th)\\b|display\\s*:\\s*(?:grid|flex)");

    /**
     * Group 1 is width or height and group 2 is the digits, with an optional px suffix. A quote,
     * space, slash or > must follow the number, so width="100%" does not match.
     */
    public static final Pattern SIZE_ATTR = Pattern.compile("(?i)\\b(width|height)\\s*=\\s*['\"]?([0-9]+)(?:px)?(?:['\"\\s/>])");

    public static String formatColor(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 gives "#336699" and -1 gives
        // "#FFFFFF".
        return String.format(Locale.ROOT, "#%06X", Integer.valueOf(color & 16777215));
    }

    public static String buildHtmlPage(int backgroundColor, int textColor, String body) {
        // A null body becomes empty, so the page is still built.
        if (body == null) {
            body = "";
        }
        String background = formatColor(backgroundColor);
        String foreground = formatColor(textColor);
        StringBuilder sb = new StringBuilder("<html><body style=\"margin:0;padding:16px;background-color:");
        sb.append(background);
        sb.append(";color:");
        sb.append(foreground);
        // The inner div repeats the same background and text colours and adds its own 12 px
        // padding.
        sb.append("\"><div style=\"background-color:");
        sb.append(background);
        sb.append(";color:");
        sb.append(foreground);
        sb.append(";padding:12px\">");
        return androidx.activity.f_2.n(sb, body, "</div></body></html>");
    }

    /*
     * Takes one CSS declaration css[start, end). If it sets background or background-color
     * to plain white, the value is swapped for the replacement; otherwise it is returned as is.
     */
    public static String replaceBackgroundColor(int start, int end, String css, String replacement) {
        int pos = start;
        int depth = 0;
        boolean escaped = false;
        char quote = 0;
        int colon = -1;
        // Finds the first colon that is outside quotes and parentheses, so a colon inside url(...)
        // or a quoted string is not taken as the separator. Inside quotes, a backslash skips the
        // next character. The depth counter never drops below zero on a stray ')'.
        while (true) {
            if (pos >= end) {
                break;
            }
            char ch = css.charAt(pos);
            if (quote != 0) {
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '\'' || ch == '\"') {
                quote = ch;
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth = Math.max(0, depth - 1);
            } else if (ch == ':' && depth == 0) {
                colon = pos;
                break;
            }
            pos++;
        }
        // Without a colon, the declaration is returned unchanged.
        if (colon >= 0) {
            String property = css.substring(start, colon).trim();
            if (property.equalsIgnoreCase("background-color") || property.equalsIgnoreCase("background")) {
                int valueStart = colon + 1;
                while (true) {
                    if (valueStart >= end || !Character.isWhitespace(css.charAt(valueStart))) {
                        break;
                    }
                    valueStart++;
                }
                int valueEnd = end;
                while (valueEnd > valueStart && Character.isWhitespace(css.charAt(valueEnd - 1))) {
                    valueEnd--;
                }
                // A trailing !important (any case) is left out of the compared value, but it is
                // kept in the output because the text after valueEnd is appended after the
                // replacement.
                int importantStart = valueEnd - 10;
                if (valueEnd - valueStart >= 10) {
                    if (css.regionMatches(true, importantStart, "!important", 0, 10)) {
                        valueEnd = importantStart;
                    }
                }
                while (valueEnd > valueStart && Character.isWhitespace(css.charAt(valueEnd - 1))) {
                    valueEnd--;
                }
                // Lowercasing and removing all whitespace lets "RGB( 255, 255, 255 )" match. The
                // whole value must equal an opaque white form, so "white url(x.png)" stays as it
                // is.
                String value = css.substring(valueStart, valueEnd).toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
                if (value.equals("white") || value.equals("#fff") || value.equals("#ffffff") || value.equals("rgb(255,255,255)") || value.equals("rgba(255,255,255,1)") || value.equals("rgba(255,255,255,1.0)") || value.equals("rgb(100%,100%,100%)") || value.equals("rgba(100%,100%,100%,1)") || value.equals("rgba(100%,100%,100%,1.0)")) {
                    // Example: " background : #FFF !important" becomes " background : " +
                    // replacement + " !important".
                    return css.substring(start, valueStart) + replacement + css.substring(valueEnd, end);
                }
            }
        }
        return css.substring(start, end);
    }
}
