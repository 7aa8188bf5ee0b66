/*
 * A click listener whose mode decides what its three untyped slots hold and what a click does.
 * Each branch casts the slots to the types it expects, so a slot of the wrong type fails with
 * ClassCastException only when clicked. Modes toggle password masking, forward a popup item after
 * closing its dialog, insert text, set a shared value, start a sticker image pick, confirm a
 * sticker removal, and by default mark a message read and look for its saved draft.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.util.Collections;

public final class ViewClickListener2 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    /**
     * Fixes mode 3 and stores the text in first, the field in second and the callback in third.
     * The activity argument is not kept.
     */
    public ViewClickListener2(MainActivity activity, EditText input, String text, Runnable onSuccess) {
        mode = 3;
        this.second = input;
        this.first = text;
        this.third = onSuccess;
    }

    public ViewClickListener2(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
	        switch (this.mode) {
    		            case 0:

        {


            ViewClickListener2 state = this;

            final MainActivity activity = (MainActivity) state.first;

            EditText input = (EditText) state.second;

            ImageButton toggle = (ImageButton) state.third;

            // A null transformation means the text is shown, so this click masks it and the button
            // then offers show. From masked, the click unmasks it and the button offers hide.
            boolean visible = input.getTransformationMethod() == null;

            int cursor = input.getSelectionStart();

            input.setTransformationMethod(visible

                    ? PasswordTransformationMethod.getInstance()

                    : null);

            // The caret is put back after the transformation changes, clamped to the text length.
            // A negative start means no selection, so nothing is restored.
            if (cursor >= 0) input.setSelection(Math.min(cursor, input.length()));

            toggle.setImageResource(visible ? R.drawable.password_eye : R.drawable.password_eye_off);

            toggle.setContentDescription(activity.getString(visible

                    ? R.string.show_password

                    : R.string.hide_password));

        }

        return;

    		            case 1:

        {


            ViewClickListener2 state = this;

            // A one-element array holds the dialog, so it can be filled in after this listener is
            // built. It stays null until then, hence the check.
            AlertDialog[] ref = (AlertDialog[]) state.first;

            PopupMenu popup = (PopupMenu) state.second;

            MenuItem item = (MenuItem) state.third;

            if (ref[0] != null) ref[0].dismiss();

            // Runs the popup's own handler for the item after its dialog is closed, with flags 0.
            popup.getMenu().performIdentifierAction(item.getItemId(), 0);

        }

        return;

    		            case 2:

        {


            ViewClickListener2 state = this;

            final MainActivity activity = (MainActivity) state.first;

            final AlertDialog[] ref = (AlertDialog[]) state.second;

            final PopupMenu popup = (PopupMenu) state.third;

            if (ref[0] != null) ref[0].dismiss();

            activity.showFilteredMenu(popup, true);

        }

        return;

    		            case 3:

        {

            ViewClickListener2 state = this;

            MainActivity.insertTextAtCursor((EditText) state.second, (String) state.first, (Runnable) state.third);

        }

        return;

    		            case 4:

        {


            // Writes second into slot 0 of the shared String array, then runs the first runnable
            // in third, so that runnable sees the new value.
            ViewClickListener2 state = this;

            ((String[]) state.first)[0] = (String) state.second;

            ((Runnable[]) state.third)[0].run();

        }

        return;

    		            case 5:

        {

            ViewClickListener2 state = this;

            final MainActivity activity = (MainActivity) state.first;

            EditText target = (EditText) state.second;

            Runnable insert = (Runnable) state.third;

            // The editor and callback are saved on the activity so the picker result under request
            // code 911 can insert into the right field.
            activity.pendingStickerEditor = target;

            activity.pendingStickerCallback = insert;

            // messageOffset gets the smaller selection bound, at least 0, and itemHeight the
            // larger. Selection 12..5 gives 5 and 12; no selection (-1, -1) gives 0 and 0.
            activity.messageOffset = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));

            activity.itemHeight = Math.max(activity.messageOffset, Math.max(target.getSelectionStart(), target.getSelectionEnd()));

            Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            picker.setType("image/*");

            picker.addCategory(Intent.CATEGORY_OPENABLE);

            picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {

                activity.startActivityForResult(picker, 911);

            } catch (Exception ignored) {

                // On failure the pending editor and callback are cleared, so a later result cannot
                // insert into this field.
                activity.pendingStickerEditor = null;

                activity.pendingStickerCallback = null;

                Toast.makeText(activity, R.string.sticker_error, Toast.LENGTH_LONG).show();

            }

        }

        return;

    		            case 6:

        {


            ViewClickListener2 state = this;

            final MainActivity activity = (MainActivity) state.first;

            String file = (String) state.second;

            Runnable[] callbacks = (Runnable[]) state.third;

            // Confirming passes the file and callbacks to ConfirmEmptyListener code 10. Back just
            // closes the dialog.
            new ActivityAlertBuilder(activity, activity).setMessage(R.string.sticker_delete_confirm)

                    .setNegativeButton(R.string.back, null)

                    .setPositiveButton(R.string.sticker_remove, new ConfirmEmptyListener(activity, file, callbacks, 10))

                    .show();

        }

        return;

    		            default:

        {


            ViewClickListener2 state = this;

            final MainActivity activity = (MainActivity) state.first;

            final String separator = (String) state.second;

            final MailMessage row = (MailMessage) state.third;

            // Any mode from 7 up lands here: marks the single row read with the given separator,
            // then looks for a saved draft for that subject and message id under the active
            // account.
            activity.markOpenedAsRead(Collections.singletonList(row), separator);

            activity.checkSavedDraft(activity.activeAccountKey, row.subject, row.messageId);

        }

        return;

    		        }
    }
}
