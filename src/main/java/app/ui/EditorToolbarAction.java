package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

// Buttons of the editor toolbar (addEditorToolbar): 0 bold, 1 italic, 2 underline, 3 emoji, 4 stickers, 5 more;
// 6 sticker category tab, 7 sticker manage toggle (picker helpers)
public final class EditorToolbarAction implements Runnable, View.OnClickListener, DialogInterface.OnClickListener {
    public static final String[] EMOJI = {"\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude0a", "\ud83d\ude0d", "\ud83d\ude09",
            "\ud83d\ude0e", "\ud83e\udd14", "\ud83d\ude22", "\ud83d\ude2e", "\ud83d\ude21", "\ud83d\udc4d", "\ud83d\udc4e",
            "\ud83d\udc4f", "\ud83d\ude4f", "\ud83d\udcaa", "\u2764\ufe0f", "\ud83c\udf89", "\ud83d\udd25", "\u2705", "\u274c",
            "\u2b50", "\ud83d\udce7", "\ud83d\udcc5", "\u2615"};

    public final int mode;
    public final MainActivity activity;
    public final MarkdownEditText editor;
    public final Runnable contentChange;
    public final boolean draftTools;
    public final Object[] state;

    public EditorToolbarAction(MainActivity activity, int mode, MarkdownEditText editor, Runnable contentChange, boolean draftTools) {
        this.mode = mode;
        this.activity = activity;
        this.editor = editor;
        this.contentChange = contentChange;
        this.draftTools = draftTools;
        this.state = null;
    }

    public EditorToolbarAction(MainActivity activity, int mode, Object[] state) {
        this.mode = mode;
        this.activity = activity;
        this.editor = null;
        this.contentChange = null;
        this.draftTools = false;
        this.state = state;
    }

    @Override
    public final void onClick(View view) {
        run();
    }

    // Emoji chosen (mode 3)
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.insertTextAtCursor(this.editor, EMOJI[which], this.contentChange);
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                toggleStyle();
                return;
            case 3: {
                AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.editor_emoji)
                        .setItems(EMOJI, this).setNegativeButton(R.string.back, null).create();
                dialog.show();
                activity.styleDialog(dialog);
                return;
            }
            case 4:
                showStickers();
                return;
            case 5: {
                String[] items = {activity.getString(R.string.editor_link), "\u2022  Elenco puntato", "1.  Elenco numerato",
                        "Rimuovi formattazione", activity.getString(R.string.tool_schedule)};
                String[] shown = this.draftTools ? items : new String[]{items[0], items[1], items[2], items[3]};
                AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(R.string.tool_more)
                        .setItems(shown, null).setNegativeButton(R.string.back, null).create();
                dialog.show();
                activity.styleDialog(dialog);
                ListView list = dialog.getListView();
                list.setOnItemClickListener(new FormatMenuListener(activity, this.editor, this.contentChange, dialog));
                return;
            }
            case 6: {
                // state: selected[], category, reload[]
                ((String[]) this.state[0])[0] = (String) this.state[1];
                ((Runnable[]) this.state[2])[0].run();
                return;
            }
            default: {
                // state: deleteMode[], reload[]
                boolean[] deleteMode = (boolean[]) this.state[0];
                deleteMode[0] = !deleteMode[0];
                ((Runnable[]) this.state[1])[0].run();
                return;
            }
        }
    }

    // Bold/italic/underline on the selection: removed where the whole selection has it, added otherwise
    public final void toggleStyle() {
        MarkdownEditText editor = this.editor;
        int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
        int end = Math.max(start, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
        if (start == end) {
            return;
        }
        Editable text = editor.getText();
        boolean removed = false;
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            boolean same = this.mode == 2 ? span instanceof UnderlineSpan
                    : span instanceof StyleSpan && ((StyleSpan) span).getStyle() == (this.mode == 0 ? Typeface.BOLD : Typeface.ITALIC);
            if (same && text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                if (spanStart < start) {
                    text.setSpan(copy(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    text.setSpan(copy(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                removed = true;
            }
        }
        if (!removed) {
            text.setSpan(this.mode == 2 ? new UnderlineSpan() : new StyleSpan(this.mode == 0 ? Typeface.BOLD : Typeface.ITALIC),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.contentChange.run();
    }

    public static CharacterStyle copy(CharacterStyle span) {
        return span instanceof StyleSpan ? new StyleSpan(((StyleSpan) span).getStyle()) : new UnderlineSpan();
    }

    // Sticker picker: the grid itself is drawn by ConversationTask mode 1
    public final void showStickers() {
        MainActivity activity = this.activity;
        String[] categories = {"all", "favorites", "recent"};
        String[] selected = {"all"};
        boolean[] deleteMode = {false};
        Runnable[] reload = {null};
        AlertDialog[] dialogRef = {null};
        LinearLayout root = androidx.activity.f_2.g(activity, LinearLayout.VERTICAL);
        root.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(4));
        android.widget.EditText query = activity.createField(activity.getString(R.string.editor_stickers));
        root.addView(query);
        LinearLayout tabs = new LinearLayout(activity);
        String[] tabLabels = {"Tutti", "Preferiti", "Recenti"};
        TextView[] categoryViews = new TextView[3];
        for (int c = 0; c < 3; c++) {
            TextView tab = activity.createLabel(14, tabLabels[c], true);
            tab.setPadding(activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6));
            tab.setOnClickListener(new EditorToolbarAction(activity, 6, new Object[]{selected, categories[c], reload}));
            categoryViews[c] = tab;
            tabs.addView(tab);
        }
        TextView managed = activity.createLabel(14, "\u2699", true);
        managed.setPadding(activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6));
        managed.setOnClickListener(new EditorToolbarAction(activity, 7, new Object[]{deleteMode, reload}));
        tabs.addView(managed);
        root.addView(tabs);
        TextView importTrigger = new TextView(activity);
        importTrigger.setVisibility(View.GONE);
        importTrigger.setOnClickListener(new ViewClickListener2(activity, this.editor, this.contentChange, 5));
        root.addView(importTrigger);
        ScrollView scroll = new ScrollView(activity);
        GridLayout grid = new GridLayout(activity);
        scroll.addView(grid);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, activity.dpToPx(360)));
        ConversationTask task = new ConversationTask(activity, scroll, grid, query, categories, selected, categoryViews, managed,
                deleteMode, reload, dialogRef, this.editor, this.contentChange, importTrigger);
        reload[0] = task;
        dialogRef[0] = new ActivityAlertBuilder(activity, activity).setTitle(R.string.editor_stickers).setView(root)
                .setNegativeButton(R.string.back, null).create();
        dialogRef[0].show();
        activity.styleDialog(dialogRef[0]);
        task.run();
    }
}
