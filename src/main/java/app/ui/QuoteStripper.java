/*
 * Reduces an email body to the new reply text. If the plain text is blank or a placeholder, text
 * is derived from the HTML part after stripping non-content elements and quoted blocks. The text
 * is then split into lines and cut at the first quote or forward header, or at a header or
 * signature line that follows some content. The kept lines are trimmed, and runs of blank lines
 * are collapsed.
 */
package app.ui;

import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class QuoteStripper {
    /**
     * Removes whole elements whose content is never reply text, self-closing media tags, divs
     * whose class marks a quoted block, and HTML comments. (?is) makes matching case-insensitive
     * and lets . cross newlines. The \1 backreference makes the closing tag match the opening one.
     */
    public static final Pattern QUOTE_PATTERN = Pattern.compile(
            "(?is)<(head|style|script|noscript|iframe|svg|img|picture|video|audio"
                    + "|object|blockquote)\\b[^>]*>.*?</\\1\\s*>|<(img|source|track)\\b[^>]*?/?>"
                    + "|<div\\b[^>]*class=[\\\"'][^\\\"']*(?:gmail_quote|yahoo_quoted"
                    + "|moz-cite-prefix)[^\\\"']*[\\\"'][^>]*>.*?</div\\s*>|<!--.*?-->");

    /**
     * Matches a whole trimmed line that starts a quote or forward. That is a line starting with >,
     * a dashed original/forwarded banner in several languages, or an "On ... wrote:" style
     * attribution. The .{3,400} bound limits how long the attribution part may be.
     */
    public static final Pattern FORWARD_HEADER_PATTERN = Pattern.compile(
            "(?i)^(?:>{1,}.*|[-_ ]{2,}(?:original message|forwarded message|"
                    + "messaggio originale|messaggio inoltrato|message d'origine|"
                    + "message transféré|ursprüngliche nachricht|weitergeleitete nachricht|"
                    + "mensaje original|mensaje reenviado|mensagem original|mensagem encaminhada)"
                    + "[-_ ]*|begin forwarded message:?|on\\s+.{3,400}\\bwrote:|il giorno"
                    + "\\s+.{3,400}\\bha scritto:|le\\s+.{3,400}\\ba écrit\\s*:|am\\s+.{3,400}"
                    + "\\bschrieb.{0,80}:|em\\s+.{3,400}\\bescreveu:|el\\s+.{3,400}"
                    + "\\bescribió:|op\\s+.{3,400}\\bschreef:)\\s*$");

    /**
     * Matches header lines such as "From: someone" in several languages. It is checked only after
     * content has been kept, so a body that begins with such a line still keeps it.
     */
    public static final Pattern HEADER_LINE_PATTERN = Pattern.compile(
            "(?i)^(?:from|to|cc|bcc|date|sent|subject|da|a|cc|data|inviato|oggetto"
                    + "|de|à|envoyé|objet|von|an|gesendet|betreff|para|de|enviado"
                    + "|asunto|assunto):\\s*.+$");

    /**
     * The whole trimmed line must be the closing phrase, optionally with trailing punctuation. For
     * example, "Thanks!" matches but "Thanks for the file" does not.
     */
    public static final Pattern SIGNATURE_PATTERN = Pattern.compile(
            "(?i)^(?:--\\s*$|sent from my (?:iphone|ipad|android|phone)|inviato da "
                    + "(?:iphone|ipad|android|mobile)|get outlook for|sent with my"
                    + "|enviado desde mi|enviado do meu|envoyé de mon|gesendet von meinem"
                    + "|best regards[,!]?|kind regards[,!]?|regards[,!]?|cordialement[,!]?"
                    + "|salutations[,!]?|saludos[,!]?|atenciosamente[,!]?"
                    + "|mit freundlichen grüßen[,!]?|distinti saluti[,!]?"
                    + "|cordiali saluti[,!]?|grazie[,!]?|thank you[,!]?|thanks[,!]?)[.! ]*$");

    public static String stripQuotes(String text, String html) {
        if (text == null) text = "";
        // HTML is used only when the plain part is blank or starts with the placeholder marker.
        // Any exception leaves text unchanged.
        if ((text.trim().isEmpty() || text.startsWith("[Formato del messaggio"))
                && html != null && !html.isEmpty()) {
            try {
                String stripped = QUOTE_PATTERN.matcher(html).replaceAll(" ");
                text = Html.fromHtml(stripped, Html.FROM_HTML_MODE_COMPACT).toString();
            } catch (Exception ignored) {}
        }
        // NBSP becomes a space so that trim, which removes only chars up to U+0020, catches it.
        // CRLF and CR become LF, and the -1 limit keeps trailing empty lines.
        String[] lines = text
                .replace('\u00A0', ' ')
                .replace("\r\n", "\n")
                .replace('\r', '\n')
                .split("\\n", -1);
        ArrayList list = new ArrayList();
        boolean collecting = false;
        // stop at the first quote or forward header, or at a header/signature line after some content
        for (String line : lines) {
            String trimmed = line.trim();
            // A forward header ends the text even on the first line. Header and signature lines
            // end it only once a non-blank line is kept, so a lone "Thanks," at the top survives.
            if (FORWARD_HEADER_PATTERN.matcher(trimmed).matches()
                    || (collecting && HEADER_LINE_PATTERN.matcher(trimmed).matches())
                    || (collecting && SIGNATURE_PATTERN.matcher(trimmed).matches())) {
                break;
            }
            list.add(line);
            if (!trimmed.isEmpty()) collecting = true;
        }
        StringBuilder sb = new StringBuilder();
        for (Object l : list) {
            String line = ((String) l).trim();
            // A blank line is kept only right after content. For example, "a", "", "", "b" builds
            // "a\n\nb", so a run of blanks collapses to one and leading blanks are dropped.
            if (!line.isEmpty() || sb.length() != 0
                    && sb.charAt(sb.length() - 1) != '\n') {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        // The final trim removes the newline left by a trailing blank line.
        return sb.toString().trim();
    }
}
