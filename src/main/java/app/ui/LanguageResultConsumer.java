/*
 * Takes a String result and, if the field is idle, still the active editor and translation is
 * enabled, starts translating its text. The source is the stored original when the field still
 * shows the last translation, otherwise the current text. A trailing tail cut at the offset found
 * by findSignatureOffset is removed from it. Spans are saved for restoring later. The method then
 * marks the holder busy, disables the translate button, and runs ML Kit language identification.
 * Success goes to LanguageResultHandler and failure to TranslateErrorHandler, both given the same
 * activeDownloads snapshot.
 */
package app.ui;

import E0.k4;

import android.text.SpannableString;
import android.view.View;
import android.widget.Toast;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;
import com.rallavia.gurumail.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public final class LanguageResultConsumer implements Consumer {
   public final MainActivity activity;
   public final StyledTextHolder state;
   public final RichPasteEditText textField;

   public LanguageResultConsumer(MainActivity activity, RichPasteEditText textField, StyledTextHolder state) {
      this.activity = activity;
      this.textField = textField;
      this.state = state;
   }

   @Override
   public final void accept(Object result) {
      MainActivity owner = this.activity;
      RichPasteEditText field = this.textField;
      StyledTextHolder holder = this.state;
      String language = (String)result;
      ExecutorService executor = MainActivity.backgroundExecutor3;
      // holder.busy blocks a second request while one runs, and the field check drops results
      // meant for an editor that is no longer active.
      if(!holder.busy && field == owner.activeEditor && owner.translateEnabled) {
         String currentText = field.getText().toString();
         // Snapshot of activeDownloads handed to every callback of this request.
         int generation = owner.activeDownloads;
         if(holder.level < 0) {
            holder.level = owner.findSignatureOffset(field.getText(), owner.currentAccount2);
         }

         CharSequence text = field.getText();
         if(holder.tail == null) {
            int level = holder.level;
            // The tail is only cut when the offset fits the text. For example, level 40 in a 120
            // character text keeps characters 40 to 119.
            if(level >= 0 && level <= text.length()) {
               holder.tail = new SpannableString(text.subSequence(holder.level, text.length()));
            }
         }

         // Translate the original text again if the field still shows the last translation.
         String translated = holder.translatedText;
         String source;
         if(translated != null && translated.equals(currentText)) {
            source = holder.originalText;
         } else {
            source = currentText;
         }

         SpannableString tail = holder.tail;
         if(tail != null) {
            String tailText = tail.toString();
            // An empty tail is ignored. Otherwise a source ending "Hi\n--\nSam" with tail
            // "\n--\nSam" becomes "Hi".
            if(!tailText.isEmpty() && source.endsWith(tailText)) {
               source = source.substring(0, source.length() - tailText.length());
            }
         }

         String lastTranslated = holder.translatedText;
         // Spans are saved only from text that is not itself the last translation, so translating
         // again keeps the original formatting.
         if(lastTranslated == null || !lastTranslated.equals(currentText)) {
            holder.originalSpans = new SpannableString(field.getText());
         }

         // Whitespace-only text starts nothing and leaves busy false.
         if(!source.trim().isEmpty()) {
            holder.busy = true;
            View button = owner.translateButton;
            if(button != null) {
               button.setEnabled(false);
            }

            Toast.makeText(owner, 2131624512, 0).show();
            ActionUtils.TranslateCallback callback = new ActionUtils.TranslateCallback(owner, holder, generation);
            TranslateErrorHandler errorHandler = new TranslateErrorHandler(owner, callback, generation);
            LanguageIdentifierImpl identifier = k4.a();
            // Identification sees at most the first 2000 characters, while the handler still gets
            // the full source.
            L0.n_2 task = identifier.e(source.length() > 2000 ? source.substring(0, 2000) : source);
            LanguageResultHandler handler = new LanguageResultHandler(owner, identifier, callback, generation, language, holder, source, field, currentText, errorHandler);
            task.c(L0.h_2.a, handler);
            task.a(new callbacks.FetchListener(4, identifier, errorHandler));
         }
      }
   }
}
