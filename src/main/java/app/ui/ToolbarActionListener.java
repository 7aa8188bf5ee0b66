package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableString;
import android.widget.Toast;

import androidx.activity.f_2;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ToolbarActionListener implements Runnable, DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final MarkdownEditText editor;

    public ToolbarActionListener(MainActivity activity, MarkdownEditText editor, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        MarkdownEditText editor = this.editor;
        switch (this.mode) {
            case 0: {
                // Dictation into the composer: the result comes back in onActivityResult (912) at this selection
                activity.pendingDictationEditor = editor;
                activity.dictationSelectionStart = Math.max(0, editor.getSelectionStart());
                activity.dictationSelectionEnd = Math.max(activity.dictationSelectionStart, editor.getSelectionEnd());
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.dictation));
                try {
                    activity.startActivityForResult(intent, 912);
                } catch (Exception e) {
                    activity.pendingDictationEditor = null;
                    Toast.makeText(activity, "Dettatura non disponibile su questo dispositivo", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                // Quick replies: pick one to insert at the cursor
                JSONArray replies = activity.loadQuickReplies();
                CharSequence[] titles = new CharSequence[replies.length()];
                for (int index = 0; index < replies.length(); index++) {
                    JSONObject reply = replies.optJSONObject(index);
                    titles[index] = reply == null ? "" : reply.optString("title");
                }
                AlertDialog dialog = f_2.f(activity, activity, R.string.quick_replies)
                        .setItems(titles, this)
                        .setPositiveButton(replies.length() == 0 ? R.string.quick_reply_add : R.string.quick_reply_manage,
                                new ToolbarActionListener(activity, editor, 2))
                        .setNegativeButton(R.string.cancel, null).create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                activity.styleDialog(dialog);
                return;
            }
            default:
                // Manage the quick replies, then come back to the list
                activity.showQuickRepliesDialog(new ToolbarActionListener(activity, editor, 1));
                return;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 1: {
                JSONObject reply = this.activity.loadQuickReplies().optJSONObject(which);
                MarkdownEditText editor = this.editor;
                if (reply == null || !editor.isAttachedToWindow()) {
                    return;
                }
                SpannableString content = MailAppUtils.htmlToSpannable(null, reply.optString("body"), reply.optString("html"));
                Editable text = editor.getText();
                int start = Math.max(0, Math.min(editor.getSelectionStart(), text.length()));
                int end = Math.max(start, Math.min(editor.getSelectionEnd(), text.length()));
                text.replace(start, end, content);
                editor.requestFocus();
                editor.setSelection(start + content.length());
                return;
            }
            default:
                run();
                return;
        }
    }
}
