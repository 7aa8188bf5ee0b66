/*
 * Builds a short plain-text preview of a mail body. It uses the plain text, or converts the HTML
 * when the plain text is blank or starts with a format notice. Then it normalizes special spaces
 * and line endings and cuts the text at the first quoted or forwarded part. The remaining lines
 * are compacted, lone bullet markers are merged into the next line, and very long URLs become a
 * short label naming their host.
 */
package app.ui;

import android.text.Html;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MessageBodyCleaner {
    public static final Pattern bulletPattern = Pattern.compile("^[•·▪◦‣]$");
    public static final Pattern liTagPattern = Pattern.compile("(?is)<li\\b");
    /**
     * Removes whole non-text elements, standalone media tags, quoted-reply divs marked by known
     * class names, and HTML comments; reluctant matching ends each element at its first closing
     * tag.
     */
    public static final Pattern quotedBlockPattern = Pattern.compile("(?is)<(head|style|script|noscript|iframe|svg|img|picture|video|audio|object|blockquote)\\b[^>]*>.*?</\\1\\s*>|<(img|source|track)\\b[^>]*?/?>|<div\\b[^>]*class=[\\\"'][^\\\"']*(?:gmail_quote|yahoo_quoted|moz-cite-prefix)[^\\\"']*[\\\"'][^>]*>.*?</div\\s*>|<!--.*?-->");
    public static final Pattern embeddedTagPattern = Pattern.compile("(?is)</?(?:img|source|track|object|svg|picture|video|audio|iframe)\\b[^>]*>");
    public static final Pattern imgTagPattern = Pattern.compile("(?is)<(?:img|object|svg|picture)\\b");
    public static final Pattern objPlaceholderPattern = Pattern.compile("(?im)^[ \\t\\u200B\\uFEFF\\u25A1\\u25A0\\u25A2\\u25C7\\[\\]]*OBJ[ \\t\\u200B\\uFEFF\\u25A1\\u25A0\\u25A2\\u25C7\\[\\]]*$");
    public static final Pattern dotLinePattern = Pattern.compile("(?m)^[ \\t]*\\.[ \\t]*$");
    public static final Pattern rtStampPattern = Pattern.compile("(?i)\\bRT\\d{4,};[a-z]{2}_[a-z]{2}\\([^)]{2,40}\\):[a-z0-9.:-]{12,}");
    public static final Pattern longUrlPattern = Pattern.compile("(?i)https?://[^\\s<>\\\"']{100,}");
    /**
     * Matches a whole trimmed line that starts a quoted or forwarded part: a line beginning with
     * >, a dashed separator around an original or forwarded message title, or a reply attribution
     * line in several languages.
     */
    public static final Pattern forwardHeaderPattern = Pattern.compile("(?i)^(?:>{1,}.*|[-_ ]{2,}(?:original message|forwarded message|messaggio originale|messaggio inoltrato|message d'origine|message transféré|ursprüngliche nachricht|weitergeleitete nachricht|mensaje original|mensaje reenviado|mensagem original|mensagem encaminhada)[-_ ]*|begin forwarded message:?|on\\s+.{3,400}\\bwrote:|il giorno\\s+.{3,400}\\bha scritto:|le\\s+.{3,400}\\ba écrit\\s*:|am\\s+.{3,400}\\bschrieb.{0,80}:|em\\s+.{3,400}\\bescreveu:|el\\s+.{3,400}\\bescribió:|op\\s+.{3,400}\\bschreef:)\\s*$");
    public static final Pattern headerLinePattern = Pattern.compile("(?i)^(?:from|to|cc|bcc|date|sent|subject|da|a|cc|data|inviato|oggetto|de|à|envoyé|objet|von|an|gesendet|betreff|para|de|enviado|asunto|assunto):\\s*.+$");
    // leftovers of text decoded with the wrong charset (UTF-8 read as Latin-1) or of undecoded MIME
    public static final Pattern garbledTextPattern = Pattern.compile("(?:\u00c3[\u0080-\u00bf]|\u00c2[\u0080-\u00bf]|\u00e2\u20ac[\u0080-\u00bf\u2018-\u201e\u2122\u0153\u02dc])");
    public static final Pattern artifactPattern = Pattern.compile("(?:=[0-9A-F]{2}){3,}|(?im)^content-(?:type|transfer-encoding):");
    public static final Pattern repeatedMarkerPattern = Pattern.compile("(?i)\\[(?:image|immagine|img|cid:)[^\\]\\n]{0,200}\\]");
    // HTML that still points at parts (cid:) that were not stored with it
    public static final Pattern htmlRefreshPattern = Pattern.compile("(?i)<img\\b[^>]*\\bsrc\\s*=\\s*[\"']?cid:");
    public static final Pattern signOffPattern = Pattern.compile("(?i)^(?:--\\s*$|sent from my (?:iphone|ipad|android|phone)|inviato da (?:iphone|ipad|android|mobile)|get outlook for|sent with my|enviado desde mi|enviado do meu|envoyé de mon|gesendet von meinem|best regards[,!]?|kind regards[,!]?|regards[,!]?|cordialement[,!]?|salutations[,!]?|saludos[,!]?|atenciosamente[,!]?|mit freundlichen grüßen[,!]?|distinti saluti[,!]?|cordiali saluti[,!]?|grazie[,!]?|thank you[,!]?|thanks[,!]?)[.! ]*$");

    public static String buildPreview(String plain, String html) {
        if (plain == null) {
            plain = "";
        }

        String body = plain;
        if (body.trim().isEmpty() || body.startsWith("[Formato del messaggio")) {
            if (html != null && !html.isEmpty()) {
                try {
                    // Quoted and media blocks are cut first, then any leftover embedded tags,
                    // before conversion to text; if conversion throws, body stays as the plain
                    // text.
                    body = Html.fromHtml(embeddedTagPattern.matcher(quotedBlockPattern.matcher(html).replaceAll(" ")).replaceAll(" "), 63).toString();
                } catch (Exception e) {
                }
            }
        }

        // Non-breaking, replacement, object and zero-width characters become spaces, and CR LF or
        // a bare CR becomes LF, so the split below sees a single line ending.
        String normalized = body.replace('\u00a0', ' ').replace('\ufffc', ' ').replace('\ufffd', ' ').replace('\u200b', ' ').replace('\ufeff', ' ').replace("\r\n", "\n").replace('\r', '\n');
        normalized = objPlaceholderPattern.matcher(normalized).replaceAll("");
        boolean hasLi = html != null && liTagPattern.matcher(html).find();
        // Bastano due righe con il solo punto per trattarle come elenco.
        Matcher dotM = dotLinePattern.matcher(normalized);
        int dotLines = 0;
        // The loop stops at the second match, so dotLines never exceeds 2: three dot lines give 2
        // and set hasDotLines, while one gives 1.
        while (dotM.find() && ++dotLines < 2) {
        }
        boolean hasDotLines = dotLines >= 2;
        String[] lines = normalized.split("\\n", -1);
        ArrayList<String> kept = new ArrayList<>();
        boolean hasMainContent = false;
        for (String line : lines) {
            String trimmed = line.trim();
            // Stamp and forward lines end the preview anywhere. Header and sign-off lines only end
            // it after a non-blank line, so a body that opens with Thanks or Subject: keeps that
            // line.
            if (rtStampPattern.matcher(trimmed).find() || forwardHeaderPattern.matcher(trimmed).matches()
                    || (hasMainContent && headerLinePattern.matcher(trimmed).matches())
                    || (hasMainContent && signOffPattern.matcher(trimmed).matches())) {
                break;
            }
            kept.add(line);
            if (!trimmed.isEmpty()) {
                hasMainContent = true;
            }
        }

        StringBuilder out = new StringBuilder();
        boolean pendingBullet = false;
        for (String line : kept) {
            String trimmed = line.trim();
            // A bullet-only line, or a lone dot when the HTML had list items or the text had two
            // dot lines, is not printed; it puts a bullet before the next non-blank line.
            if (bulletPattern.matcher(trimmed).matches() || ((hasLi || hasDotLines) && trimmed.equals("."))) {
                pendingBullet = true;
                continue;
            }

            // Blank lines never reach the output: this check skips leading ones, and the block
            // below ignores the rest, so kept lines are joined by single newlines.
            if (trimmed.isEmpty() && (out.length() == 0 || out.charAt(out.length() - 1) == '\n')) {
                continue;
            }

            if (!trimmed.isEmpty()) {
                if (pendingBullet) {
                    trimmed = "• " + trimmed;
                    pendingBullet = false;
                }

                if (out.length() > 0) {
                    out.append('\n');
                }

                out.append(trimmed);
            }
        }

        normalized = out.toString().trim();
        Matcher urlM = longUrlPattern.matcher(normalized);
        StringBuffer swept = new StringBuffer();
        while (urlM.find()) {
            String raw = urlM.group();
            int end = raw.length();
            // Trailing punctuation is kept outside the label, so a URL ending in ")." still ends
            // in ")." after the replacement.
            while (end > 0 && ".,;:!?)]}".indexOf(raw.charAt(end - 1)) >= 0) {
                --end;
            }

            String core = raw.substring(0, end);
            String trailing = raw.substring(end);
            // The label falls back to link when the URL cannot be parsed or has no host; hosts are
            // lower-cased with the root locale.
            String host = "link";
            try {
                URI parsed = URI.create(core);
                if (parsed.getHost() != null) {
                    host = parsed.getHost().toLowerCase(Locale.ROOT);
                }
            } catch (Exception e) {
            }

            // quoteReplacement stops a $ or backslash in the label from being read as a group
            // reference.
            urlM.appendReplacement(swept, Matcher.quoteReplacement("Collegamento: " + host + trailing));
        }

        urlM.appendTail(swept);
        return swept.toString();
    }
}
