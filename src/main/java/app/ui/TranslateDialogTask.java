/*
 * Handles the result of one asynchronous step while translating the compose body. Kind 0 gets a
 * language tag, closes the identifier, and then ends, rewrites the field, or registers a kind 1
 * instance on a new task. Kind 1 gets a set of models and builds the set of available codes, then
 * either calls TranslationStarter directly or asks the user through a dialog. Work only continues
 * while activeDownloads still equals requestId and chatView is still the activity's bodyField.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.HashSet;
import java.util.Set;

public final class TranslateDialogTask implements L0.e_2 {
   public final int kind;
   public final MainActivity activity;
   public final int requestId;
   public final ComposeField chatView;
   public final F.a_2 doneAction;
   public final String sourceLang;
   public final String targetLang;
   public final String text;
   public final StyledTextHolder spanState;
   /**
    * Holds a LanguageIdentifierImpl in kind 0, closed when its result arrives, and a String in
    * kind 1, passed on to TranslationStarter.
    */
   public final Object detector;
   public final TaskResultConsumer listener;

   public TranslateDialogTask(MainActivity activity, LanguageIdentifierImpl detector, F.a_2 doneAction, int requestId, String sourceLang, StyledTextHolder spanState, String targetLang, ComposeField chatView, String text, TaskResultConsumer listener) {
      this.kind = 0;
      this.activity = activity;
      this.detector = detector;
      this.doneAction = doneAction;
      this.requestId = requestId;
      this.sourceLang = sourceLang;
      this.spanState = spanState;
      this.targetLang = targetLang;
      this.chatView = chatView;
      this.text = text;
      this.listener = listener;
   }

   public TranslateDialogTask(MainActivity activity, int requestId, ComposeField chatView, F.a_2 doneAction, String sourceLang, String targetLang, String text, StyledTextHolder spanState, String detector, TaskResultConsumer listener) {
      this.kind = 1;
      this.activity = activity;
      this.requestId = requestId;
      this.chatView = chatView;
      this.doneAction = doneAction;
      this.sourceLang = sourceLang;
      this.targetLang = targetLang;
      this.text = text;
      this.spanState = spanState;
      this.detector = detector;
      this.listener = listener;
   }

   @Override
   public final void i(Object result) {
      switch (this.kind) {
         case 0: {
            String languageTag = (String)result;
            MainActivity activity = this.activity;
            ((LanguageIdentifierImpl)this.detector).close();
            String detected = d1.a_2.a(languageTag);
            // With a null value the work ends, and the toast shows only if the request is still
            // current.
            if (detected == null) {
               this.doneAction.run();
               if (activity.activeDownloads == this.requestId) {
                  Toast.makeText(activity, 2131624510, 1).show();
               }
            } else if (detected.equals(this.sourceLang)) {
               this.doneAction.run();
               SpannableString styledTitle = this.spanState.styledTitle;
               CharSequence sequence;
               // Reuses styledTitle's spans when it begins with targetLang. For example,
               // targetLang "Hi" with styledTitle "Hi there" gives a spanned "Hi", while a
               // styledTitle of "Ho" falls back to the plain string.
               if (styledTitle != null && styledTitle.length() >= this.targetLang.length()
                     && this.spanState.styledTitle.subSequence(0, this.targetLang.length()).toString().equals(this.targetLang)) {
                  sequence = new SpannableString(this.spanState.styledTitle.subSequence(0, this.targetLang.length()));
               } else {
                  sequence = this.targetLang;
               }

               if (this.spanState.styledSubtitle != null) {
                  sequence = new SpannableStringBuilder(sequence).append(this.spanState.styledSubtitle);
               }

               // The field is rewritten only if the request is current, the field is still the
               // body field, and its text is unchanged since it was captured.
               if (activity.activeDownloads == this.requestId && this.chatView == activity.bodyField && this.chatView.getText().toString().equals(this.text)) {
                  String subtitle = this.spanState.subtitle;
                  // title is kept when subtitle already equals text and otherwise takes text;
                  // level becomes targetLang's length.
                  this.spanState.title = subtitle != null && subtitle.equals(this.text) ? this.spanState.title : this.text;
                  this.spanState.subtitle = sequence.toString();
                  this.chatView.setText(sequence);
                  this.spanState.level = this.targetLang.length();
                  activity.saveDraft();
               }
            } else if (activity.activeDownloads == this.requestId && this.chatView == activity.bodyField) {
               L0.n_2 task = X0.e_2.b().a();
               // doneAction is not run here but travels on. The arguments shift in the kind 1
               // constructor: detected becomes its sourceLang, this sourceLang becomes its
               // targetLang, this targetLang becomes its text, and this text becomes its detector.
               TranslateDialogTask next = new TranslateDialogTask(activity, this.requestId, this.chatView, this.doneAction, detected, this.sourceLang, this.targetLang, this.spanState, this.text, this.listener);
               task.c(L0.h_2.a, next);
               task.a(new MailSendTask2(this.listener, 3));
            } else {
               this.doneAction.run();
            }
            return;
         }
         default: {
            Set models = (Set)result;
            MainActivity activity = this.activity;
            if (activity.activeDownloads == this.requestId && this.chatView == activity.bodyField) {
               // en always counts as available, plus each model's c. For example, models with c
               // values de and fr give {en, de, fr}.
               HashSet available = new HashSet<>();
               available.add("en");
               for (d1.b_2 model : (Set<d1.b_2>)models) {
                  available.add(model.c);
               }

               TranslationStarter starter = new TranslationStarter(activity, this.requestId, this.chatView, this.doneAction, this.sourceLang, this.targetLang, this.text, this.spanState, (String)this.detector, this.listener, available);
               // If both codes are available, the starter is called at once with FALSE; otherwise
               // the user decides through the dialog.
               if (available.contains(this.sourceLang) && available.contains(this.targetLang)) {
                  starter.accept(Boolean.FALSE);
               } else {
                  // Negative and cancel both lead to doneAction, while neutral and positive reach
                  // the same starter with choice 0 or 1.
                  AlertDialog dialog = new AlertBuilder(activity, activity).setTitle(2131624488).setMessage(2131624487)
                        .setNegativeButton(2131624032, new ActionClickListener(this.doneAction, 1))
                        .setOnCancelListener(new ActionCancelListener(2, this.doneAction))
                        .setNeutralButton(2131624497, new TranslationChoiceListener(starter, 0))
                        .setPositiveButton(2131624511, new TranslationChoiceListener(starter, 1)).create();
                  // Outside taps do not cancel, so the dialog ends only through a button or the
                  // back key, which fires the cancel listener.
                  dialog.setCanceledOnTouchOutside(false);
                  dialog.show();
                  activity.styleDialog(dialog);
               }
            } else {
               this.doneAction.run();
            }
            return;
         }
      }
   }
}
