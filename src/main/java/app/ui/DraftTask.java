/*
 * Runs one of two draft actions on the editor and state given at construction; the mode is fixed
 * by which constructor is used, state first giving mode 0 and editor first giving mode 1. Both
 * modes do nothing while draft.active is set.
 */
package app.ui;

import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.List;

/**
 * Mode 0 puts the stored text back into the editor and saves the draft;
 * mode 1 translates the draft text.
 */
public final class DraftTask implements Runnable
{
    public final MainActivity activity;
    public final HighlightState draft;
    public final MarkdownEditText input;
    public final int mode;

    public DraftTask(MainActivity mainActivity, HighlightState state, MarkdownEditText markdownEditText)
    {
        super();
        mode = 0;
        activity = mainActivity;
        draft = state;
        input = markdownEditText;
    }

    public DraftTask(MainActivity mainActivity, MarkdownEditText markdownEditText, HighlightState state)
    {
        super();
        mode = 1;
        activity = mainActivity;
        input = markdownEditText;
        draft = state;
    }

    @Override
    public final void run()
    {
        switch (mode) {
            case 0:
                // Restores only when stored query text exists; highlightedLabel, when present,
                // wins over query, and the draft is saved right after.
                if (!draft.active && draft.query != null)
                {
                    input.setText(draft.highlightedLabel != null ? draft.highlightedLabel : draft.query);
                    activity.saveDraft();
                }
                break;
            default:
                if (!draft.active)
                {
                    // Whitespace-only text counts as empty and only shows a toast.
                    if (input.getText().toString().trim().isEmpty())
                    {
                        Toast.makeText(activity, R.string.translation_empty_draft, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // With exactly one translation target the language dialog is skipped and
                        // that target goes straight to the consumer; with zero or several targets
                        // the dialog opens with the same consumer as its callback.
                        List targets = MailAppUtils.loadTranslationTargets(activity.getSharedPreferences("appearance", 0), true);
                        ResultConsumer onLanguage = new ResultConsumer(activity, input, draft);
                        if (targets.size() == 1)
                        {
                            onLanguage.accept(((String) targets.get(0)));
                        }
                        else
                        {
                            activity.showTranslationLanguageDialog(onLanguage, false, true, true);
                        }
                    }
                }
                break;
        }
    }
}
