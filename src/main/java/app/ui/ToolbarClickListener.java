/*
 * Handles clicks for six numbered modes plus a default branch, casting its three Object fields to
 * different types per mode. Mode 0 toggles password masking on a field, keeping the cursor and
 * updating the button. Modes 1 and 2 dismiss a dialog held in a one-element array, then run a
 * popup menu item or show an action sheet. Mode 3 stores a string and runs a callback, mode 4
 * records the editor state and opens the system image picker, mode 5 asks for confirmation, and
 * the default marks a message opened and opens it.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public ToolbarClickListener(Object owner, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Left null so un-masking the password field (mode 0) clears the transformation.
        PasswordTransformationMethod custom = null;
        Object action = this.payload;
        Object dialog = this.extra;
        Object host = this.owner;
        switch (mode) {
            case 0:
                ExecutorService executorService = MainActivity.backgroundExecutor3;
                MainActivity mainActivity = (MainActivity) host;
                mainActivity.getClass();
                EditText editText = (EditText) action;
                // Masking is judged by whether any transformation is set. The cursor is saved
                // first because replacing the transformation can move it.
                boolean masked = editText.getTransformationMethod() != null;
                int selectionStart = editText.getSelectionStart();
                editText.setTransformationMethod(masked ? custom : PasswordTransformationMethod.getInstance());
                // A start of -1 means the field has no cursor, so nothing is restored. Otherwise
                // the position is clamped to the text length.
                if (selectionStart >= 0) {
                    editText.setSelection(Math.min(selectionStart, editText.length()));
                }
                // The icon and description are chosen from the state before the toggle, so they
                // show which action the next click performs.
                int icon = masked ? 2131165319 : 2131165318;
                ((ImageButton) dialog).setImageResource(icon);
                String description = mainActivity.getString(masked ? 2131624186 : 2131624373);
                ((ImageButton) dialog).setContentDescription(description);
                return;
            case 1:
                ExecutorService executorService2 = MainActivity.backgroundExecutor3;
                // Element 0 is read at click time; a null entry skips the dismissal but the menu
                // item still runs.
                Dialog dialog2 = ((AlertDialog[]) host)[0];
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                ((PopupMenu) action).getMenu().performIdentifierAction(((MenuItem) dialog).getItemId(), 0);
                return;
            case 2:
                ExecutorService executorService3 = MainActivity.backgroundExecutor3;
                MainActivity activity = (MainActivity) host;
                activity.getClass();
                Dialog dialog3 = ((AlertDialog[]) action)[0];
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                activity.showActionSheet((PopupMenu) dialog, true);
                return;
            case 3:
                // The payload is written into element 0 of the String array before the stored
                // Runnable runs, so the Runnable sees the new value.
                ExecutorService executorService4 = MainActivity.backgroundExecutor3;
                ((String[]) host)[0] = (String) action;
                ((Runnable[]) dialog)[0].run();
                return;
            case 4:
                MainActivity activity2 = (MainActivity) host;
                RichPasteEditText editor = ((RichPasteEditText) action);
                // The editor and the callback are kept on the activity for the picker result. The
                // selection bounds are stored in lastPosition and retryCount, which mode 0 of
                // SettingsClickListener clamps and restores.
                activity2.draftStore = editor;
                activity2.pendingAction = (Runnable) dialog;
                // Orders the bounds so a backwards selection still works: start 8 and end 3 give
                // lastPosition 3 and retryCount 8. With no selection (-1 and -1), both become 0.
                int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
                activity2.lastPosition = start;
                activity2.retryCount = Math.max(start, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no activity can take the intent, the exception path clears the stored editor
                // and callback so no stale target is left, then shows a toast.
                try {
                    activity2.startActivityForResult(intent, 911);
                    return;
                } catch (Exception err) {
                    activity2.draftStore = null;
                    activity2.pendingAction = null;
                    Toast.makeText(activity2, 2131624405, 1).show();
                    return;
                }
            case 5:
                ExecutorService executorService5 = MainActivity.backgroundExecutor3;
                MainActivity activity3 = (MainActivity) host;
                activity3.getClass();
                String value = ((String) action);
                Runnable[] options = (Runnable[]) dialog;
                // Only the positive button acts; it passes the string and the Runnable array to
                // PositiveClickListener with mode 10.
                new AlertBuilder(activity3, activity3).setMessage(2131624402)
                        .setNegativeButton(2131623988, null)
                        .setPositiveButton(2131624413, new PositiveClickListener(activity3, value, options, 10))
                        .show();
                return;
            default:
                ExecutorService executorService6 = MainActivity.backgroundExecutor3;
                MainActivity activity4 = (MainActivity) host;
                activity4.getClass();
                // The message is marked opened for the given recipient before it is opened in the
                // current chat by its id and folder.
                MailMessage targetMessage = (MailMessage) dialog;
                String recipient = (String) action;
                activity4.markMessagesOpened(Collections.singletonList(targetMessage), recipient);
                activity4.openDraftOrCompose(activity4.currentChatId, targetMessage.messageId, targetMessage.folder);
                return;
        }
    }
}
