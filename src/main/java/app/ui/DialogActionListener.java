/*
 * Handles button and list clicks for several dialogs, choosing the action by kind. The target and
 * payload fields carry each action's untyped inputs and are cast inside its branch. The actions
 * save the outline width or toggle typography preferences and then reshow the menu, build a
 * home-screen shortcut icon from a file or from a recoloured brand icon, pass a string to a
 * Consumer, restore a saved draft into the composer under its account, or open a Uri. Only the
 * typography branch reads the clicked item index.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick. Values 0 to 5 are explicit; any other value treats target as
     * the activity and payload as a Uri to view.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DialogActionListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        // Pixel cursor, used only by the recolouring loop in kind 3.
        int index = 0;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) target;
                    // This one-element array is shared with the outline-width seek bar, so Save
                    // stores the slider's latest value rather than the value when the dialog
                    // opened.
                    int[] widths = (int[]) payload;
                    activity.getSharedPreferences("appearance", 0).edit().putInt("outline_width_dp", widths[0]).apply();
                    // Appearance is reloaded before the list is redrawn so the new width applies.
                    // The list is redrawn only when attachmentsReady is set, and the customize
                    // menu reopens either way.
                    activity.loadAppearance();
                    if (activity.attachmentsReady) {
                        activity.renderMailboxList();
                    }
                    activity.showCustomizeMenu();
                    return;
                }
            case 1:
                {
                    MainActivity activity = (MainActivity) target;
                    SharedPreferences preferences = (SharedPreferences) payload;
                    // Item 0 opens a font picker. Item 1 flips text_bold and every other item
                    // flips text_italic. A missing key reads as false, so the first tap stores
                    // true.
                    if (which == 0) {
                        int[] labelIds = MainActivity.fontLabelIds;
                        int length = labelIds.length;
                        CharSequence[] sequences = new CharSequence[length];
                        for (int i = 0; i < length; i++) {
                            sequences[i] = activity.getString(labelIds[i]);
                        }
                        int indexOf = Arrays.asList(MainActivity.fontFamilies).indexOf(activity.fontFamily);
                        // If the current font family is not in the list, indexOf returns -1 and
                        // the first entry is preselected instead of none.
                        int selected = indexOf < 0 ? 0 : indexOf;
                        ThemedListAdapter adapter = new ThemedListAdapter(activity, activity, sequences, 0);
                        AlertDialog dialog = androidx.activity.f_2.f(activity, activity, R.string.font_choice)
                                .setSingleChoiceItems(adapter, selected, new DialogClickListener2(activity, 20))
                                .setNegativeButton(R.string.back, new DialogClickListener2(activity, 21))
                                .setOnCancelListener(new CancelHandler2(activity, 9)).create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        // Styling runs after show(), once the dialog's views exist.
                        activity.styleDialog(dialog);
                    } else {
                        String key = which == 1 ? "text_bold" : "text_italic";
                        preferences.edit().putBoolean(key, !preferences.getBoolean(key, false)).apply();
                        activity.loadAppearance();
                        if (activity.attachmentsReady) {
                            activity.renderMailboxList();
                        }
                        activity.showTypographyDialog();
                    }
                    return;
                }
            case 2:
                {
                    MainActivity activity = (MainActivity) target;
                    File file = (File) payload;
                    // A missing path or a non-regular file does nothing. A file that fails to
                    // decode also requests no shortcut.
                    if (!file.isFile()) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        activity.requestHomeShortcut(bitmap);
                    }
                    return;
                }
            case 3:
                {
                    MainActivity activity = (MainActivity) target;
                    EditText text = (EditText) payload;
                    String hex = text.getText().toString().trim();
                    // Only a # followed by exactly six hex digits passes, for example #1A2B3C. The
                    // short form #abc and the eight-digit alpha form #FF1A2B3C both get the
                    // invalid toast.
                    if (!hex.matches("#[0-9a-fA-F]{6}")) {
                        Toast.makeText(activity, R.string.custom_home_icon_invalid, Toast.LENGTH_LONG).show();
                        return;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The resource is decoded at a quarter of its width and height, which keeps
                    // the pixel array small. A 512 by 512 source would give 128 by 128, or 16384
                    // ints.
                    options.inSampleSize = 4;
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gurumail_brand_icon, options);
                    if (bitmap == null) {
                        return;
                    }
                    int parseColor = Color.parseColor(hex);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int count = width * height;
                    int[] pixels = new int[count];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // Recolour the green pixels of the brand icon with the chosen colour
                    for (; index < count; index++) {
                        int pixel = pixels[index];
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        double greenValue = green;
                        // A pixel counts as green when its green channel exceeds red by more than
                        // 18% and blue by more than 8%. For (100, 130, 110), 130 > 118 and 130 >
                        // 118.8, so it is recoloured. A grey pixel such as (120, 120, 120) is left
                        // as it is.
                        if (greenValue > red * 1.18 && greenValue > blue * 1.08) {
                            // The factor keeps the icon's shading: green/155, clamped to
                            // 0.68..1.15. Green 130 gives about 0.84, so each channel of the
                            // chosen colour is scaled by that and capped at 255, while the pixel's
                            // own alpha is kept.
                            float factor = Math.min(1.15F, Math.max(0.68F, green / 155.0F));
                            pixels[index] = Color.argb(Color.alpha(pixel), Math.min(255, Math.round(Color.red(parseColor) * factor)), Math.min(255, Math.round(Color.green(parseColor) * factor)), Math.min(255, Math.round(Color.blue(parseColor) * factor)));
                        }
                    }
                    Bitmap tinted = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                    // The decoded source is recycled only after its pixels have been copied into
                    // the new ARGB_8888 bitmap; only the tinted copy goes to the shortcut request.
                    bitmap.recycle();
                    activity.requestHomeShortcut(tinted);
                    return;
                }
            case 4:
                {
                    Consumer consumer = (Consumer) target;
                    String value = (String) payload;
                    // With a null consumer the click does nothing.
                    if (consumer != null) {
                        consumer.accept(value);
                    }
                    return;
                }
            case 5:
                {
                    MainActivity activity = (MainActivity) target;
                    JSONObject json = (JSONObject) payload;
                    // The saved draft names its account. If that account can no longer be loaded,
                    // a toast is shown and the composer is not opened.
                    String[] account = activity.accountStore.loadAccount(json.optString("account"));
                    if (account == null) {
                        Toast.makeText(activity, R.string.tool_account_missing, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Switches to the draft's account. It becomes the active account,
                    // multi-account mode is left, the folder points at ALL, and the message list
                    // is refilled from the store's cached ALL listing, if any, before the composer
                    // opens.
                    activity.accountEmail = account[0];
                    activity.accountName = account[1];
                    activity.accountStore.setActiveAccount(activity.accountEmail);
                    activity.multiAccountMode = false;
                    activity.currentFolder2 = "ALL";
                    activity.activeAccountKey = "";
                    activity.messageList.clear();
                    ArrayList cached = activity.accountStore.listMessages(activity.accountEmail, "ALL");
                    if (cached != null) {
                        activity.messageList.addAll(cached);
                    }
                    // optString returns empty strings for an absent to, subject, body or html,
                    // while an absent reply becomes null.
                    activity.openComposer(json.optString("to"), json.optString("subject"), json.optString("reply", null), MailAppUtils.htmlToSpannable(activity, json.optString("body"), json.optString("html", "")), true, true);
                    if (activity.selectAllBox != null) {
                        activity.selectAllBox.setChecked(json.optBoolean("receipt", false));
                    }
                    // Attachments are not restored from the draft; when reattach is set, only a
                    // toast is shown.
                    if (json.optBoolean("reattach", false)) {
                        Toast.makeText(activity, R.string.tool_attachment_missing, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            default:
                {
                    MainActivity activity = (MainActivity) target;
                    Uri uri = (Uri) payload;
                    // Any exception from startActivity, such as no app able to handle the Uri,
                    // becomes a short failure toast instead of a crash.
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    } catch (Exception e) {
                        Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
        }
    }
}
