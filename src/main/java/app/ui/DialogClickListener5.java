/*
 * Handles a dialog button press in a way fixed by kind, which each constructor sets. Kind 0 builds
 * a reply subject and a note from the activity's current account. It hands a MailJob2 to the
 * activity's send-progress display. Kind 1 opens the compose screen prefilled as a reply, but only
 * when the dialog's account matches the current one. Kinds 2 and 3 call translateMessage. Any
 * other kind passes a Screens.UiUpdate to showReorderDialog. The target field holds a MailMessage
 * or a String depending on the kind.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;

public final class DialogClickListener5 implements DialogInterface.OnClickListener {
   public final MainActivity activity;
   public final String account;
   public final String body;
   public final int kind;
   /**
    * A MailMessage for kinds 0 to 3 and a String for the rest; onClick casts it according to kind.
    */
   public final Object target;

   /**
    * The only constructor that takes the kind as an argument, and so the only way to get kinds 2
    * and 3.
    */
   public DialogClickListener5(MainActivity activity, MailMessage message, TextView firstView, TextView secondView, int position, String account, String body, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.target = message;
      this.account = account;
      this.body = body;
   }

   public DialogClickListener5(MainActivity activity, MailMessage message, String account, String body) {
      this.kind = 0;
      this.activity = activity;
      this.target = message;
      this.account = account;
      this.body = body;
   }

   public DialogClickListener5(MainActivity activity, String account, MailMessage message, String body) {
      this.kind = 1;
      this.activity = activity;
      this.account = account;
      this.target = message;
      this.body = body;
   }

   /**
    * Kind 4 stores a String target, which the default branch of onClick casts back to String.
    */
   public DialogClickListener5(MainActivity activity, String account, String body, String target) {
      this.kind = 4;
      this.activity = activity;
      this.account = account;
      this.body = body;
      this.target = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String fallbackSubject = "";
      String selectedAccount = this.account;
      Object selected = this.target;
      switch(this.kind) {
      case 0:
         MainActivity replyActivity = this.activity;
         String currentAccount = replyActivity.currentAccount2;
         String accountName = replyActivity.accountName2;
         MailMessage replyMessage = (MailMessage)selected;
         String replySubject;
         // A null subject stays the empty string, which yields the subject "Re: ".
         if(replyMessage.subject != null) {
            fallbackSubject = replyMessage.subject;
         }

         // regionMatches with ignoreCase true tests the first three characters without regard to
         // case. "RE: Hi" and "re:x" are kept as they are, while "Hi" becomes "Re: Hi". A subject
         // shorter than three characters never matches and always gets the prefix.
         if(!fallbackSubject.regionMatches(true, 0, "Re:", 0, 3)) {
            StringBuilder builder = new StringBuilder();
            replySubject = fallbackSubject;
            builder.append("Re: ");
            String prefix = builder.toString();
            replySubject = prefix + replySubject;
         } else {
            replySubject = fallbackSubject;
         }

         CharSequence note = replyActivity.appendNote(selectedAccount, currentAccount);
         String plainText = note.toString();
         // U+FFFC is the object replacement character that stands in for embedded objects. It is
         // removed from the plain text only, while the HTML is built from the unmodified note.
         plainText = plainText.replace("\ufffc", "");
         // Flag 1 is Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL, so each line of the note becomes its
         // own paragraph.
         String html = Html.toHtml(new SpannableStringBuilder(note), 1);
         plainText = plainText.toString();
         MailJob2 job = new MailJob2(replyActivity, currentAccount, accountName, this.body, replySubject, plainText, replyMessage, html);
         MailActionTask onCancel = new MailActionTask(replyActivity, 2);
         String title = replyActivity.getString(2131624314);
         // Kind 0 ends here by handing the job to the activity; no compose screen is shown for it.
         replyActivity.showSendProgress(job, onCancel, title, (Runnable)null);
         return;
      case 1:
         MainActivity composeActivity = this.activity;
         // equalsIgnoreCase treats account strings that differ only in case as the same. On a
         // mismatch a long toast (duration 1) is shown and nothing is composed.
         if(!selectedAccount.equalsIgnoreCase(composeActivity.currentAccount2)) {
            Toast.makeText(composeActivity, 2131624134, 1).show();
            return;
         }

         MailMessage original = (MailMessage)selected;
         String originalSubject = original.subject;
         fallbackSubject = originalSubject;
         if(originalSubject == null) {
            fallbackSubject = "";
         }

         if(fallbackSubject.regionMatches(true, 0, "Re:", 0, 3)) {
            originalSubject = fallbackSubject;
         } else {
            originalSubject = "Re: " + fallbackSubject;
         }

         composeActivity.showComposeScreen(original.sender, originalSubject, original.recipient, this.body, true, false);
         return;
      case 2:
         ExecutorService executor2 = MainActivity.backgroundExecutor3;
         String account2 = this.account;
         String body2 = this.body;
         // Kinds 2 and 3 differ only in the fourth argument to translateMessage: false here, true
         // in kind 3.
         this.activity.translateMessage((MailMessage)selected, account2, body2, false, false);
         return;
      case 3:
         ExecutorService executor3 = MainActivity.backgroundExecutor3;
         String account3 = this.account;
         String body3 = this.body;
         this.activity.translateMessage((MailMessage)selected, account3, body3, true, false);
         return;
      default:
         ExecutorService executor = MainActivity.backgroundExecutor3;
         MainActivity owner = this.activity;
         owner.getClass();
         String bodyText = this.body;
         String targetText = (String)selected;
         owner.showReorderDialog(new Screens.UiUpdate(owner, selectedAccount, bodyText, targetText, 8));
         return;
      }
   }
}
