/*
 * Click handler for one item of a JSON library kept in the appearance preferences. Kind 0 flips
 * the item's favorite flag in the stored library and then runs the first callback. Kind 1 opens a
 * dialog with a field prefilled with the item's name and hands the positive click to
 * ClickActionListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteClickListener implements View.OnClickListener {
   public final int kind;
   public final MainActivity activity;
   public final String itemId;
   public final JSONObject item;
   public final Runnable[] callbacks;

   public FavoriteClickListener(MainActivity activity, String itemId, JSONObject item, Runnable[] callbacks) {
      this.kind = 0;
      this.activity = activity;
      this.itemId = itemId;
      this.item = item;
      this.callbacks = callbacks;
   }

   public FavoriteClickListener(MainActivity activity, JSONObject item, String itemId, Runnable[] callbacks) {
      this.kind = 1;
      this.activity = activity;
      this.item = item;
      this.itemId = itemId;
      this.callbacks = callbacks;
   }

   @Override
   public final void onClick(View view) {
      JSONObject item = this.item;
      switch (this.kind) {
         case 0: {
            MainActivity activity = this.activity;
            try {
               SharedPreferences preferences = activity.getSharedPreferences("appearance", 0);
               // The new value negates the flag on the held JSON object, not on the stored entry,
               // and that object itself is left unchanged.
               boolean favorite = !item.optBoolean("favorite", false);
               JSONArray library = MailAppUtils.loadStickerLibrary(preferences);

               // Only the first entry with a matching id is updated and saved. If none matches,
               // nothing is written, yet the callback below still runs.
               for (int i = 0; i < library.length(); ++i) {
                  if (this.itemId.equals(library.getJSONObject(i).optString("id"))) {
                     library.getJSONObject(i).put("favorite", favorite);
                     MailAppUtils.saveStickerLibrary(preferences, library);
                     break;
                  }
               }

               this.callbacks[0].run();
            } catch (Exception e) {
               // Any failure ends here with a long toast, whether it comes from JSON access,
               // saving or the callback.
               Toast.makeText(activity, 2131624405, Toast.LENGTH_LONG).show();
            }
            return;
         }
         default: {
            MainActivity activity = this.activity;
            EditText input = activity.createField(activity.getString(2131624410));
            input.setText(item.optString("name"));
            // Puts the cursor after the prefilled name.
            input.setSelection(input.length());
            AlertDialog dialog = new ActivityAlertBuilder(activity, activity).setTitle(2131624414).setView(input)
                  .setNegativeButton(2131623988, null).setPositiveButton(2131624465, null).create();
            dialog.show();
            activity.styleDialog(dialog);
            // The button exists only after show. Setting its own listener replaces the dialog's
            // default one, so this click does not dismiss the dialog automatically.
            View positive = dialog.getButton(-1);
            positive.setOnClickListener(new ClickActionListener(activity, this.itemId, input, dialog, this.callbacks, 3));
            return;
         }
      }
   }
}
