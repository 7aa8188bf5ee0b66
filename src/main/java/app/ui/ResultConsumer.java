/*
 * Consumer that takes a String and passes it, with the MarkdownEditText and HighlightState given
 * at construction, to MainActivity.translateDraft. Any non-String argument fails the cast with
 * ClassCastException.
 */
package app.ui;

import com.rallavia.gurumail.MainActivity;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final MarkdownEditText account;
    public final MainActivity activity;
    public final HighlightState folder;

    public ResultConsumer(MainActivity mainActivity, MarkdownEditText markdownEditText, HighlightState highlightState) {
        this.activity = mainActivity;
        this.account = markdownEditText;
        this.folder = highlightState;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String str = (String) obj;
        this.activity.translateDraft(this.account, this.folder, str);
    }
}
