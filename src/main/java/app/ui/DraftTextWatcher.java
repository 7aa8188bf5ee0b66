/*
 * Watches edits to a draft field. It keeps the offset stored in the shared StyledTextHolder in
 * line with the text. It also debounces a refresh: each change removes the pending refreshTask
 * from the activity's handler and posts it again 400 ms later. The task therefore runs only once
 * typing pauses that long.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.rallavia.gurumail.MainActivity;

public final class DraftTextWatcher implements TextWatcher {
   public final MainActivity activity;
   public final StyledTextHolder state;

   public DraftTextWatcher(MainActivity activity, StyledTextHolder state) {
      this.activity = activity;
      this.state = state;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      StyledTextHolder holder = this.state;
      int level = holder.level;
      // Shift the stored offset for edits before it; drop it when an edit spans it.
      if(level >= 0 && start <= level && start + before <= level) {
         // Edits wholly before the offset move it by the net length change. Example: with level
         // 20, inserting 3 characters at 5 gives 23, and deleting 4 characters at 10 gives 16.
         holder.level = Math.max(0, level + count - before);
      } else if(level >= 0 && start < level && start + before > level) {
         // -1 marks the offset unknown; LanguageResultConsumer recomputes it whenever it is
         // negative.
         holder.level = -1;
      }

      MainActivity owner = this.activity;
      Handler handler = owner.mainHandler2;
      CloseDialogListener task = owner.refreshTask;
      handler.removeCallbacks(task);
      owner.mainHandler2.postDelayed(task, 400L);
   }
}
