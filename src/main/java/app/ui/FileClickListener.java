/*
 * Handles item and button clicks in dialogs, with kind choosing the branch and target and extra
 * holding what that branch casts them to. The branches cover appearance settings, home-screen
 * shortcuts, reopening saved drafts, and a plain callback with a flag string. Appearance branches
 * write to the "appearance" preferences, call loadAppearance, rebuild the mail list when
 * busyLoading is set, and reopen their dialog. Shortcut branches decode or recolour a bitmap and
 * hand it to pinHomeShortcut.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.R;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class FileClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 stores the outline width, 1 handles the font menu, 2 pins a picked image, 3 reopens a
     * draft, 4 calls a consumer, and any other value pins a recoloured icon.
     */
    public final int kind;
    public final Object target;
    public final Object extra;

    public FileClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (kind) {
            case 0: {
                // Store the chosen outline width and refresh the appearance.
                MainActivity activity = (MainActivity) target;
                // Element 0 is read at click time, so it reflects the last value written into the
                // shared array after this listener was built.
                int width = ((int[]) extra)[0];
                activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putInt("outline_width_dp", width).apply();
                activity.loadAppearance();
                // The list is rebuilt only while busyLoading is true; the settings menu reopens
                // either way.
                if (activity.busyLoading) activity.rebuildMailList();
                activity.showSettingsMenu2();
                return;
            }
            case 1: {
                // Item 0 opens the font family picker; the others toggle bold or italic.
                MainActivity activity = (MainActivity) target;
                SharedPreferences appearance = (SharedPreferences) extra;
                // which is the tapped item's index: 0 opens the font family list, 1 toggles bold,
                // and any other index toggles italic.
                if (which == 0) {
                    CharSequence[] names = new CharSequence[MainActivity.fontNameResIds.length];
                    for (int i = 0; i < names.length; i++) names[i] = activity.getString(MainActivity.fontNameResIds[i]);
                    // indexOf returns -1 when the current family is not in fontFamilies, so the
                    // first entry is preselected instead.
                    int selected = java.util.Arrays.asList(MainActivity.fontFamilies).indexOf(activity.fontFamily);
                    if (selected < 0) selected = 0;
                    ListItemAdapter strings = new ListItemAdapter(activity, activity, names, 0);
                    // The font family dialog reports picks through DialogClickListener4 kind 18,
                    // the negative button through kind 19, and cancellation through CancelHandler
                    // kind 8. After show it is set so that touching outside does not cancel it.
                    AlertDialog dialog = Dialogs.AlertDialogFactory.newBuilder(activity, activity, 2131624125)
                                    .setSingleChoiceItems(strings, selected, new DialogClickListener4(activity, 18))
                                    .setNegativeButton(2131623988, new DialogClickListener4(activity, 19))
                                    .setOnCancelListener(new CancelHandler(activity, 8))
                                    .create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    activity.styleDialog(dialog);
                } else {
                    String key = which == 1 ? "text_bold" : "text_italic";
                    // Flips the stored flag, which defaults to false, so the first tap on an unset
                    // key turns it on.
                    appearance.edit().putBoolean(key, !appearance.getBoolean(key, false)).apply();
                    activity.loadAppearance();
                    if (activity.busyLoading) activity.rebuildMailList();
                    // Reopens the font dialog after the change is applied.
                    activity.showFontDialog();
                }
                return;
            }
            case 2: {
                // Use the picked image file for the home screen shortcut.
                MainActivity activity = (MainActivity) target;
                File file = (File) extra;
                // Paths that are missing or not regular files are ignored. If decodeFile returns
                // null for unreadable image data, nothing is pinned.
                if (file.isFile()) {
                    Bitmap icon = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (icon != null) activity.pinHomeShortcut(icon);
                }
                return;
            }
            case 3: {
                // Reopen a saved draft in the composer under its account.
                MainActivity activity = (MainActivity) target;
                JSONObject draft = (JSONObject) extra;
                String[] account = activity.accountManager.getAccount(draft.optString("account"));
                // When getAccount returns null only a toast is shown and the activity state is
                // left untouched.
                if (account == null) Toast.makeText(activity, R.string.file_already_attached_to_this_message, Toast.LENGTH_LONG).show();
                else {
                    // Switches to the draft's account: element 0 becomes the current account and
                    // element 1 the account name. It then leaves unified mode and selects the ALL
                    // folder with no chat.
                    activity.currentAccount2 = account[0];
                    activity.accountName2 = account[1];
                    activity.accountManager.setActiveAccount(activity.currentAccount2);
                    activity.unifiedMode = false;
                    activity.currentFolder = "ALL";
                    activity.currentChatId = "";
                    // The visible list is cleared and refilled from the cached ALL list; a null
                    // cache leaves it empty.
                    activity.visibleMessages.clear();
                    List<MailMessage> cached = activity.accountManager.loadFilteredList(activity.currentAccount2, "ALL");
                    if (cached != null) activity.visibleMessages.addAll(cached);
                    // Missing "to", "subject" and "body" fields become empty strings, a missing
                    // "reply" stays null, and "html" defaults to an empty string.
                    activity.showComposeScreen(draft.optString("to"), draft.optString("subject"), draft.optString("reply", null),
                            MailUtil.htmlToSpannable(activity, draft.optString("body"), draft.optString("html", "")), true, true);
                    // The receipt checkbox may be absent, in which case the draft's receipt flag
                    // is not applied.
                    if(activity.receiptCheckBox!=null) activity.receiptCheckBox.setChecked(draft.optBoolean("receipt", false));
                    // A true "reattach" flag only shows a long toast; this branch attaches no
                    // files.
                    if (draft.optBoolean("reattach", false)) Toast.makeText(activity, R.string.no_file_attached_to_this_message, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 4: {
                Consumer<String> c = (Consumer<String>) target;
                String flags = (String) extra;
                // A null consumer makes the click do nothing.
                if (c != null) c.accept(flags);
                return;
            }
            default: {
                // Tint the green parts of the template icon with the entered colour.
                MainActivity activity = (MainActivity) target;
                EditText input = (EditText) extra;
                String color = input.getText().toString().trim();
                // Only a # followed by exactly six hex digits is accepted. For example, "#1e88e5"
                // passes, while "#fff" or "1e88e5" only show a toast.
                if (!color.matches("#[0-9a-fA-F]{6}")) {
                    Toast.makeText(activity, R.string.invalid_theme_color, Toast.LENGTH_LONG).show();
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, which is one
                    // sixteenth of the pixels.
                    options.inSampleSize = 4;
                    Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon, options);
                    if (icon != null) {
                        int base = android.graphics.Color.parseColor(color);
                        int width = icon.getWidth();
                        int height = icon.getHeight();
                        int count = width * height;
                        int[] pixels = new int[count];
                        icon.getPixels(pixels, 0, width, 0, 0, width, height);
                        for (int i = 0; i < count; i++) {
                            int pixel = pixels[i];
                            int red = android.graphics.Color.red(pixel);
                            int green = android.graphics.Color.green(pixel);
                            int blue = android.graphics.Color.blue(pixel);
                            // A pixel counts as green when green exceeds red by more than 18% and
                            // blue by more than 8%. For example, (60,150,80) qualifies because 150
                            // > 70.8 and 150 > 86.4.
                            if (green > red * 1.18 && green > blue * 1.08) {
                                // The shade is the pixel's green divided by 155, clamped to 0.68
                                // to 1.15, and alpha is kept. Green 150 gives about 0.968, so base
                                // (30,136,229) becomes (29,132,222).
                                float shade = Math.min(1.15f, Math.max(0.68f, green / 155f));
                                pixels[i] = android.graphics.Color.argb(
                                        android.graphics.Color.alpha(pixel),
                                        Math.min(255, Math.round(android.graphics.Color.red(base) * shade)),
                                        Math.min(255, Math.round(android.graphics.Color.green(base) * shade)),
                                        Math.min(255, Math.round(android.graphics.Color.blue(base) * shade)));
                            }
                        }
                        // The recoloured pixels go into a new ARGB_8888 bitmap, and the decoded
                        // source is recycled before pinning.
                        Bitmap tinted = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                        icon.recycle();
                        activity.pinHomeShortcut(tinted);
                    }
                }
                return;
            }
        }
    }
}
