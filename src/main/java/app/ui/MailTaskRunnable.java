/*
 * Runnable that stores the arguments of three constructors in shared fields and dispatches on mode
 * in run, so a field's name does not always match its content. Mode 0 calls translateInto and mode
 * 1 calls translateMessage. Mode 2 closes a progress dialog and shows the results of a sender
 * search. Any other mode splits query into segments and starts translateChunks with two
 * TranslationCallback3 objects. Callers must choose the constructor that matches the mode, because
 * run casts the fields to the types that mode expects.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;

public final class MailTaskRunnable implements Runnable {
    public final MainActivity activity;
    public final Object target;
    public final String query;
    public final Object items;
    public final Object view;
    public final int requestId;
    public final int mode;

    /**
     * Always gives mode 2: target holds the progress dialog, items the found AccountMessage list
     * and view the folders that were skipped.
     */
    public MailTaskRunnable(MainActivity activity, ProgressDialog progress, int requestId, String sender, ArrayList results, ArrayList skippedFolders) {
        this.mode = 2;
        this.activity = activity;
        this.target = progress;
        this.requestId = requestId;
        this.query = sender;
        this.items = results;
        this.view = skippedFolders;
    }

    /**
     * Mode comes from the caller. target must be a MailMessage for mode 0 and a TranslatorImpl for
     * the chunking modes.
     */
    public MailTaskRunnable(MainActivity activity, Object target, String query, String subject, TextView view, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.query = query;
        this.items = subject;
        this.view = view;
        this.requestId = requestId;
    }

    /**
     * Always gives mode 1. preview is stored in view and view in items, and run passes them back
     * in this order.
     */
    public MailTaskRunnable(MainActivity activity, MailMessage message, TextView preview, TextView view, int requestId, String subject) {
        this.mode = 1;
        this.activity = activity;
        this.target = message;
        this.view = preview;
        this.items = view;
        this.requestId = requestId;
        this.query = subject;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.translateInto((MailMessage) target, query, (String) items, (TextView) view, requestId);
                return;
            case 1:
                activity.translateMessage((MailMessage) target, (TextView) view, (TextView) items, requestId, query);
                return;
            case 2: {
                ((ProgressDialog) target).dismiss();
                ArrayList results = (ArrayList) items;
                ArrayList skippedFolders = (ArrayList) view;
                // Only show the results of the current sender search.
                if (activity.senderSearchId == requestId && query.equalsIgnoreCase(activity.senderSearchAddress)) {
                    // With no results, the text is either a plain "no messages" note or a
                    // partial-search note listing the skipped folders joined by commas.
                    if (results.isEmpty()) {
                        new ActivityAlertBuilder(activity, activity).setTitle(activity.getString(R.string.sender_messages, query))
                                .setMessage(skippedFolders.isEmpty() ? activity.getString(R.string.no_sender_messages)
                                        : activity.getString(R.string.sender_search_partial, TextUtils.join(", ", skippedFolders)))
                                .setPositiveButton(android.R.string.ok, null).show();
                    } else {
                        String[] rows = new String[results.size()];
                        for (int index = 0; index < results.size(); index++) {
                            AccountMessage result = (AccountMessage) results.get(index);
                            // Each row is "account · subject" followed by a newline and the
                            // formatted date.
                            rows[index] = result.accountName + " \u00b7 " + result.message.subject + "\n"
                                    + MainActivity.formatDate(result.message.date);
                        }
                        AlertDialog dialog = new ActivityAlertBuilder(activity, activity)
                                .setTitle(activity.getString(R.string.sender_message_count, query, Integer.valueOf(results.size())))
                                .setAdapter(new ThemedListAdapter(activity, activity, rows, 1), new ConfirmEmptyListener(activity, results, query, 7))
                                .setNegativeButton(R.string.back, null).create();
                        dialog.show();
                        activity.trackDialog(dialog);
                    }
                }
                return;
            }
            default:
                // Splits query into segments of at most 3400 chars. A cut falls after the last
                // newline at or before the limit when that leaves at least 1200 chars in the
                // segment, else after the last such space, else at the limit. For example, 5000
                // chars with a newline at index 2000 give segments [0, 2001) and [2001, 5000).
                java.util.ArrayList<String> segments = new java.util.ArrayList<>();
                int start = 0;
                while (start < query.length()) {
                    int end = Math.min(query.length(), start + 3400);
                    if (end < query.length()) {
                        int newline = query.lastIndexOf('\n', end);
                        if (newline >= start + 1200) {
                            end = newline + 1;
                        } else {
                            int space = query.lastIndexOf(' ', end);
                            if (space >= start + 1200) {
                                end = space + 1;
                            }
                        }
                    }
                    // Moving back one char keeps a surrogate pair in one segment.
                    if (end < query.length() && end > 0 && Character.isHighSurrogate(query.charAt(end - 1))) {
                        end--;
                    }
                    // If the adjustments left no progress, a hard cut is used so the loop always
                    // advances.
                    if (end <= start) {
                        end = Math.min(query.length(), start + 3400);
                    }
                    segments.add(query.substring(start, end));
                    start = end;
                }
                // Translation starts at segment 0 with an empty builder. The two callbacks take
                // the same arguments and differ only in their final kind, 0 or 1.
                activity.translateChunks((TranslatorImpl) target, segments, 0, new StringBuilder(), new TranslationCallback3(activity, (TranslatorImpl) target, (String) items, query, (TextView) view, requestId, 0), new TranslationCallback3(activity, (TranslatorImpl) target, (String) items, query, (TextView) view, requestId, 1));
        }
    }
}
