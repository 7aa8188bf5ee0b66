/*
 * Handles the result of background work on the activity's behalf. The kind set by the constructor
 * picks one of two paths. Kind 0 runs a follow-up ActionTask and reports an error. Kind 1 reacts
 * to a status code from the speech engine. Both compare the requestId they were built with against
 * a counter on the activity, and skip any user-facing reaction when that counter has moved on.
 */
package app.ui;

import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class TaskResultConsumer implements Consumer {
    public final int kind;

    public final MainActivity activity;
    public final int requestId;
    public final Object payload;
    public TaskResultConsumer(MainActivity activity, ActionUtils.ActionTask task, int requestId) {
        this.kind = 0;
        this.activity = activity;
        this.payload = task;
        this.requestId = requestId;
    }
    public TaskResultConsumer(MainActivity activity, int requestId, Locale locale) {
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = locale;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                ActionUtils.ActionTask task = (ActionUtils.ActionTask) this.payload;
                int requestId = this.requestId;
                Exception ex = (Exception) result;
                ExecutorService executor = MainActivity.backgroundExecutor3;
                // Runs the follow-up task on every result, stale or not. Only the error toast
                // depends on the request being current.
                task.run();
                // activeDownloads is raised when, for example, the list screen is restored. An
                // error from an older request then shows no toast.
                if (activity.activeDownloads == requestId) {
                    Toast.makeText(activity, activity.getString(2131624491) + ": " + ex.getMessage(), 1).show();
                    return;
                }
                return;
            }
            default: {
                Integer status = (Integer) result;
                MainActivity activity = this.activity;
                int requestId = this.requestId;
                // An out-of-date request does nothing at all, and does not dismiss the current
                // playback either.
                if (requestId != activity.scrollOffset) {
                    return;
                }
                activity.stopAndDismiss();
                // Status 1 tears down the message store: it is reset, paused, its TextToSpeech is
                // shut down and the field is cleared. A dialog then names the language in the
                // user's current locale, for example "German" for a German Locale under an English
                // UI. Status 2 only shows a toast. Any other status only runs stopAndDismiss.
                if (status.intValue() == 1) {
                    activity.messageStore.reset();
                    activity.messageStore.paused = true;
                    TextToSpeech textToSpeech = activity.messageStore.tts;
                    if (textToSpeech != null) {
                        textToSpeech.shutdown();
                    }
                    activity.messageStore = null;
                    AlertDialog.Builder builder = DialogUtils.AlertDialogFactory.createBuilder(activity, activity, 2131624293);
                    Object[] objArr = new Object[1];
                    Locale locale = activity.currentLocale();
                    objArr[0] = ((Locale) this.payload).getDisplayLanguage(locale);
                    builder.setMessage(activity.getString(2131624291, objArr)).setNegativeButton(2131624032, (android.content.DialogInterface.OnClickListener) null).setPositiveButton(2131624289, new app.ui.MainDialogListener(activity, 8)).show();
                } else if (status.intValue() == 2) {
                    Toast.makeText(activity, 2131624287, 1).show();
                }
                return;
            }
        }
    }
}
