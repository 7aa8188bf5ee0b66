/*
 * Runs one of four follow-up actions on the main activity, chosen by mode and fed through two
 * untyped arguments and a flag. Mode 0 updates the expanded keys and submits a new message list.
 * Mode 1 sets a message's flagged state, drops the account's cached favorites entry and resubmits
 * the pending messages. Mode 2 resets a chat holder and translates its message again. Any other
 * mode dismisses a dialog, schedules routing and shows the routing menu.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.rallavia.gurumail.MainActivity;
import com.rallavia.gurumail.SortingRules;

import java.util.ArrayList;
import java.util.List;

public final class PostActionTask implements Runnable {
    public final MainActivity activity;
    public final Object arg1;
    public final Object arg2;
    public final boolean flag;
    public final int mode;

    public PostActionTask(MainActivity mainActivity, boolean b, ArrayList list, List list2) {
        this.mode = 0;
        this.activity = mainActivity;
        this.flag = b;
        this.arg1 = list;
        this.arg2 = list2;
    }

    public PostActionTask(MainActivity mainActivity, MailMessage mailMessage, boolean b, String s) {
        this.mode = 1;
        this.activity = mainActivity;
        this.arg1 = mailMessage;
        this.flag = b;
        this.arg2 = s;
    }

    /**
     * Accepts any mode. Callers that pass mode 2 or higher must supply arguments of the types that
     * run casts to for that mode.
     */
    public PostActionTask(int mode, MainActivity activity, Object argument1, Object argument2, boolean b) {
        this.mode = mode;
        this.activity = activity;
        this.arg1 = argument1;
        this.arg2 = argument2;
        this.flag = b;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                boolean b = this.flag;
                ArrayList toRemove = (ArrayList) this.arg1;
                List newMessages = (List) this.arg2;

                // A true flag removes the given keys from expandedKeys, and false adds them.
                if (b) {
                    activity.expandedKeys.removeAll(toRemove);
                }
                else {
                    activity.expandedKeys.addAll(toRemove);
                }
                activity.submitMessages(newMessages);
                return;
            }
            case 1: {
                final MainActivity activity = this.activity;
                final MailMessage mailMessage = (MailMessage) this.arg1;
                final boolean favorite = this.flag;
                final String accKey = (String) this.arg2;

                mailMessage.flagged = favorite;

                activity.messageCache.remove(MainActivity.makeCacheKey(accKey, "FAVORITES"));
                activity.submitMessages(activity.pendingMessages);

                return;
            }
            case 2: {
                final MainActivity activity = this.activity;
                final ChatViewHolder holder = (ChatViewHolder) this.arg1;
                final MailMessage mailMessage = (MailMessage) this.arg2;
                holder.flag = false;
                activity.updateTranslationView(holder);
                View titleView = holder.titleView;
                // Translation starts only while the holder's title view is attached to a window,
                // and it is passed the activity's current load generation.
                if (titleView != null && titleView.isAttachedToWindow()) {
                    activity.translateMessage(mailMessage, holder.titleView, holder.subtitleView, activity.loadGeneration, this.flag);
                }
                return;
            }

            default: {
                final MainActivity activity = this.activity;
                final AlertDialog alertDialog = ((AlertDialog)arg1);
                final String s = (String)this.arg2;

                alertDialog.dismiss();
                SortingRules.scheduleRouting(activity, s);
                // When the flag is set, the inbox is opened before the routing menu is shown.
                if (this.flag) {
                    activity.switchFolder("INBOX");
                }
                activity.showRoutingMenu(s);
            }
        }
    }
}
