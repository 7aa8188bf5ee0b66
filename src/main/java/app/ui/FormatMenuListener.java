/*
 * Handles taps in an editor's formatting menu. Item 0 asks for a link, items 1 and 2 turn the
 * selected lines into a bulleted or a numbered list, and item 3 strips character styles. Any other
 * index dismisses the menu and clicks the schedule button found in the activity's content layout.
 * Every edit that changes the text runs the onDone runnable afterwards.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

public final class FormatMenuListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText editor;
    public final Runnable onDone;

    public FormatMenuListener(MainActivity mainActivity, EditText editor, Runnable runnable, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.editor = editor;
        this.onDone = runnable;
        this.dialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id) {
        int bulletStyle;
        String prefix;
        MainActivity mainActivity = this.activity;
        EditText editText = this.editor;
        Runnable runnable = this.onDone;
        if (index == 0) {
            final EditText createField = mainActivity.createField("https://");
            AlertDialog alertDialog = new ActivityAlertBuilder(mainActivity, mainActivity)
                    .setTitle(R.string.editor_link)
                    .setView((View)createField)
                    .setNegativeButton(R.string.back, null)
                    .setPositiveButton(R.string.tool_save, null)
                    .create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            mainActivity.styleDialog(alertDialog);
            // getButton(-1) returns the positive button, and the call follows show(). Clicks on
            // that button go to ClickActionListener, which receives the link field, the editor and
            // the dialog.
            alertDialog.getButton(-1).setOnClickListener((View.OnClickListener)new ClickActionListener(mainActivity, createField, editText,
                    runnable, alertDialog));
            return;
        }
        if (index != 1 && index != 2) {
            if (index == 3) {
                // A missing selection reports -1, which is clamped to 0, and end is kept at least
                // equal to start so that getSpans always receives a valid range.
                int start = Math.max(0, editText.getSelectionStart());
                int end = Math.max(start, editText.getSelectionEnd());
                // Without a selection, clear formatting from the whole text
                if (start == end) {
                    end = editText.length();
                    start = 0;
                }
                for (CharacterStyle characterStyle : editText.getText().getSpans(start, end, CharacterStyle.class)) {
                    editText.getText().removeSpan((Object)characterStyle);
                }
                runnable.run();
                return;
            }
            this.dialog.dismiss();
            index = 0;
            // Scans the children for a Button whose label contains the schedule string and clicks
            // only the first one that matches.
            while (index < mainActivity.contentLayout2.getChildCount()) {
                View child = mainActivity.contentLayout2.getChildAt(index);
                if (child instanceof Button && ((Button)child).getText().toString().contains((CharSequence)mainActivity.getString(R.string.tool_schedule))) {
                    child.performClick();
                    break;
                }
                ++index;
            }
            return;
        }
        if (index == 2) {
            bulletStyle = 1;
        } else {
            bulletStyle = 0;
        }
        Editable editable = editText.getText();
        int selectionStart = Math.max(0, editText.getSelectionStart());
        int selectionEnd = Math.max(selectionStart, editText.getSelectionEnd());
        // Widens the selection to whole lines. With text "ab\ncd" and the caret at 4, lastIndexOf
        // finds 2, so index becomes 3. indexOf then finds no newline, so lineEnd becomes the
        // length, 5. A caret on the first line gives -1 + 1 = 0.
        index = editable.toString().lastIndexOf("\n", selectionStart - 1) + 1;
        int lineEnd = editable.toString().indexOf("\n", selectionEnd);
        if (lineEnd < 0) {
            lineEnd = editable.length();
        }
        // The limit of -1 keeps trailing empty strings, so an empty last line still receives a
        // prefix.
        String[] array = editable.subSequence(index, lineEnd).toString().split("\n", -1);
        final StringBuilder sb = new StringBuilder();
        int line = 0;
        while (line < array.length) {
            if (line > 0) {
                sb.append("\n");
            }
            if (bulletStyle != 0) {
                // Numbering starts at 1 on every call, so three lines get the prefixes "1. ", "2.
                // " and "3. ".
                prefix = line + 1 + ". ";
            }
            else {
                prefix = "\u2022 ";
            }
            sb.append(prefix);
            sb.append(array[line]);
            ++line;
        }
        editable.replace(index, lineEnd, sb.toString());
        // Puts the caret at the end of the rewritten block.
        editText.setSelection(sb.length() + index);
        runnable.run();
    }
}
