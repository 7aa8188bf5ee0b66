/*
 * An EditText that hides the soft keyboard and drives a SelectionRunnable repeatedly while a
 * non-empty selection exists. It also turns pasted HTML or Markdown-like text into styled spans,
 * while plain-text paste inserts the text unstyled.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;

import tasks.SelectionRunnable;

public final class MarkdownEditText extends EditText {
        /**
         * True only between a non-empty selection and its collapse, so the collapse branch
         * restores soft input once.
         */
        public boolean selecting;
        public final SelectionRunnable selectionUpdater = new SelectionRunnable(this, 7);

        public MarkdownEditText(MainActivity context) {
            super(context);
        }

        @Override
        public final void onSelectionChanged(int start, int end) {
            super.onSelectionChanged(start, end);
            Runnable tick = selectionUpdater;
            // A collapsed or negative selection restores soft input only if a selection was
            // active.
            if (start < 0 || end < 0 || start == end) {
                if (selecting) {
                    selecting = false;
                    removeCallbacks(tick);
                    setShowSoftInputOnFocus(true);
                }
                return;
            }
            selecting = true;
            setShowSoftInputOnFocus(false);
            // Pending runs are cleared first so repeated changes do not pile up; the updater then
            // runs now, once after the current message, and again 180 ms later.
            removeCallbacks(tick);
            tick.run();
            post(tick);
            postDelayed(tick, 180);
        }

        @Override
        public final boolean onTextContextMenuItem(int id) {
            // Only the two paste ids are handled here; any other id, or an empty clipboard, uses
            // the default handling.
            if (id != android.R.id.paste && id != android.R.id.pasteAsPlainText) return super.onTextContextMenuItem(id);

            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) return super.onTextContextMenuItem(id);

            ClipData.Item clipItem = clip.getItemAt(0);
            CharSequence pastedText = clipItem.getText();
            // Only the first clip item is used; an item without text is coerced to text.
            if (pastedText == null) pastedText = clipItem.coerceToText(getContext());
            String html = id == android.R.id.pasteAsPlainText ? null : clipItem.getHtmlText();
            CharSequence replacement;
            if (id == android.R.id.pasteAsPlainText) {
                replacement = pastedText == null ? "" : pastedText;
            } else {
                if (html != null && !html.isEmpty()) {
                    // Non-empty HTML replaces the plain text for a rich paste.
                    pastedText = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
                }
                SpannableStringBuilder spannable = pastedText instanceof Spanned ? new SpannableStringBuilder((Spanned) pastedText) : new SpannableStringBuilder(pastedText == null ? "" : pastedText);
                // Patterns run from three stars down to one, so ***x*** becomes bold italic before
                // the ** and * rules see it. The single-star rule uses lookarounds to skip **
                // pairs, and underscores need non-word neighbours, so snake_case_name is left
                // unstyled.
                MailAppUtils.applyBoldMatches(spannable, "\\*\\*\\*(.+?)\\*\\*\\*", android.graphics.Typeface.BOLD_ITALIC);
                MailAppUtils.applyBoldMatches(spannable, "\\*\\*(.+?)\\*\\*", android.graphics.Typeface.BOLD);
                MailAppUtils.applyBoldMatches(spannable, "(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)", android.graphics.Typeface.ITALIC);
                MailAppUtils.applyBoldMatches(spannable, "(?<!\\w)_(?!_)(.+?)(?<!_)_(?!\\w)", android.graphics.Typeface.ITALIC);
                replacement = spannable;
            }
            // The selection is normalised; for example, start 8 and end 3 replace the range 3 to
            // 8, and a -1 selection clamps to 0.
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(start, Math.max(getSelectionStart(), getSelectionEnd()));
            getText().replace(start, end, replacement);
            // The cursor goes after the inserted text; returning true stops the default paste.
            setSelection(start + replacement.length());
            return true;
        }
    }
