/*
 * Handles clicks for several unrelated controls; the int action picks the branch and decides how
 * the two stored objects are cast. The branches choose an account for a new mail, show a message's
 * HTML in a full-screen dialog, remove a composer attachment, close a dialog and then open a link
 * or run a callback, reload a WebView with external images, build a popup menu that depends on the
 * folder, and pause or resume speech or audio playback. Each action must be paired with the
 * matching object types, or the click fails with a ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared click handler; the action selects the behaviour and the meaning of the two values. */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector for onClick: values 0 to 7 have their own cases, and any other value falls
     * to the audio pause toggle.
     */
    public final int action;

    /**
     * Payloads whose types depend on action, for example a MainActivity and an account list for 0,
     * or a Button and an AudioPlayer for the default case.
     */
    public final Object first, second;

    public ActionClickListener(Object c, int action, Object b) {
        this.action = action;
        this.first = c;
        this.second = b;
    }

    @Override
    public final void onClick(View view) {
        // Label for the not-paused state, shared by both playback toggles (action 7 and the
        // default).
        int pauseLabel = R.string.gemini_pause;
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) this.first;
                ArrayList accounts = (ArrayList) this.second;
                // With exactly one account there is nothing to choose, so it is selected directly;
                // an empty list falls through to a chooser dialog with no rows.
                if (accounts.size() == 1) {
                    activity.selectAccount((String) accounts.get(0));
                    return;
                } else {
                    AlertDialog.Builder builder = androidx.activity.f_2.f(activity, activity, R.string.new_mail);
                    CharSequence[] items = (CharSequence[]) accounts.toArray(new CharSequence[0]);

                    // Row clicks go to AccountActionsListener with the same list, so row positions
                    // line up with the list order used for the items.
                    AlertDialog d = builder.setAdapter(new ThemedListAdapter(activity, activity, items, 1), new AccountActionsListener(activity, accounts, 3)).setNegativeButton(R.string.back, new DialogClickListener2(activity, 11)).create();
                    d.show();
                    // Styling is applied after show(), once the dialog's views have been created.
                    activity.styleDialog(d);
                    return;
                }
            }
            case 1: {
                MainActivity activity = (MainActivity) this.first;
                MailMessage message = (MailMessage) this.second;
                String content = message.html;
                // A message without HTML content opens nothing.
                if (content == null || content.isEmpty()) {
                    return;
                }
                TextView text = activity.createLabel(12, activity.getString(R.string.mail_load_external_images), true);
                text.setTextColor(activity.accentColor3);
                text.setPadding(activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                // The load-images label is VISIBLE (0) only when the HTML contains a URL;
                // otherwise it is GONE (8) and takes no space.
                boolean showImages = MainActivity.containsUrl(message.html);
                text.setVisibility(showImages ? 0 : 8);
                WebView webView = activity.createMessageWebView(message, text);
                // Tapping the label runs action 4 on this WebView and label.
                text.setOnClickListener(new ActionClickListener(webView, 4, text));
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(1);
                // A height of 0 with weight 1 gives the WebView all the space left after the
                // wrap-content label below it.
                root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                root.addView(text, new LinearLayout.LayoutParams(-1, -2));
                Dialog dialog = (new ActivityAlertBuilder(activity, activity)).setTitle(message.subject).setView(root).setPositiveButton(R.string.close, null).create();
                // The WebView is handed to WebViewDismissListener, which runs when the dialog
                // closes.
                dialog.setOnDismissListener(new WebViewDismissListener(webView));
                dialog.show();
                // getWindow() is checked for null before the dialog is stretched to the full
                // screen in both directions (-1 is MATCH_PARENT).
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(-1, -1);
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.first;
                Uri uri = (Uri) this.second;
                // Removing the URI does not change the screen by itself, so the attachment rows
                // are rebuilt right after.
                activity.attachmentUris2.remove(uri);
                activity.renderAttachments();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.first;
                // A one-element array lets this listener exist before the dialog it closes; the
                // slot is filled later and may still be null.
                AlertDialog[] refresh = (AlertDialog[]) this.second;
                Dialog dialog = refresh[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.openLink("https://vendor.example/", new ActivityAction(activity, 18));
                return;
            }
            case 4: {
                WebView web = (WebView) this.first;
                TextView button = (TextView) this.second;
                // Only an AtomicBoolean tag is set to true before the reload; any other tag is
                // left alone.
                Object tag = web.getTag();
                if (tag instanceof AtomicBoolean) {
                    ((AtomicBoolean) tag).set(true);
                }

                // The label stays disabled during the reload, and TextViewUpdater is posted on it
                // to run 1200 ms later.
                button.setEnabled(false);
                web.reload();
                button.postDelayed(new TextViewUpdater(button, 1), 1200L);
                return;
            }
            case 5: {
                // This uses the same array-slot pattern as action 3: the dialog may not be stored
                // yet, so null is skipped.
                AlertDialog[] dialogs = (AlertDialog[]) this.first;
                Runnable callback = (Runnable) this.second;

                Dialog dialog = dialogs[0];

                if (dialog != null) {
                    dialog.dismiss();
                }

                // The callback runs even when no dialog was stored.
                callback.run();
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.first;
                FrameLayout container = (FrameLayout) this.second;
                PopupMenu menu = new PopupMenu(activity, container);
                // The current folder decides the entries: in FAVORITES the menu shows remove from
                // favorites, move to spam and cancel; in TRASH it shows only move to inbox and
                // cancel.
                if ("FAVORITES".equals(activity.currentFolder2) || "MULTI_FAVORITES".equals(activity.currentFolder2)) {
                    menu.getMenu().add(activity.getString(R.string.remove_favorites)).setOnMenuItemClickListener(new MenuActionListener(activity, 0));
                }

                if ("SPAM".equals(activity.currentFolder2) || "TRASH".equals(activity.currentFolder2) || "ALL".equals(activity.currentFolder2) || "MULTI_ALL".equals(activity.currentFolder2) || "MULTI_SPAM".equals(activity.currentFolder2)) {
                    menu.getMenu().add(activity.getString(R.string.move_inbox)).setOnMenuItemClickListener(new MenuActionListener(activity, 1));
                }

                if (!"TRASH".equals(activity.currentFolder2)) {
                    menu.getMenu().add(activity.getString(R.string.move_spam)).setOnMenuItemClickListener(new MenuActionListener(activity, 2));
                }

                // Cancel is added in every folder, so the menu is never empty.
                menu.getMenu().add(activity.getString(R.string.cancel)).setOnMenuItemClickListener(new MenuActionListener(activity, 3));
                activity.showFilteredMenu(menu, false);
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.first;
                TextView pause = (Button) this.second;
                // Without an active session the click does nothing, and the label is left as it
                // is.
                TtsManager session = activity.activeSession;
                if (session != null) {
                    // Pausing clears the current utterance id and stops speech; resuming
                    // increments sessionId before speaking the next chunk.
                    session.stopped = !session.stopped;
                    if (session.stopped) {
                        session.utteranceId = null;
                        session.tts.stop();
                    } else {
                        session.sessionId++;
                        session.speakNextChunk();
                    }

                    pause.setText(session.stopped ? R.string.gemini_resume : pauseLabel);
                }
                return;
            }
            default: {
                TextView pause = (Button) this.first;
                AudioPlayer playback = (AudioPlayer) this.second;
                int label;
                // All playback state is read and changed under playback.lock, and notifyAll wakes
                // any thread waiting on that lock so it sees the new paused value.
                synchronized (playback.lock) {
                    playback.paused ^= true;
                    AudioTrack track = playback.track;
                    // The track is paused or played directly only when one exists and the playing
                    // flag is false; otherwise only the paused flag changes.
                    if (track != null && !playback.playing) {
                        if (playback.paused) {
                            track.pause();
                        } else {
                            track.play();
                        }
                    }
                    playback.lock.notifyAll();
                    label = playback.paused ? R.string.gemini_resume : pauseLabel;
                }
                // The label is set outside the lock, using the value captured inside it.
                pause.setText(label);
                return;
            }
        }
    }
}
