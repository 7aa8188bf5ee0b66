/*
 * Resumes the span-by-span translation walk of MainActivity.translateSpans, carrying everything it
 * needs in its fields: the translator, the source text and its image spans, the shared output
 * builder, the current span index and range, and the progress and result consumers.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.google.mlkit.nl.translate.internal.TranslatorImpl;
import com.rallavia.gurumail.MainActivity;

public final class SpanCopyTask
implements Runnable
{
public final MainActivity activity;
public final SpannableStringBuilder output;
public final Spanned source;
public final int start;
public final int end;
public final TranslatorImpl translator;
public final String sourceText;
public final ImageSpan[] imageSpans;
public final int index;
public final TranslationResultConsumer progress;
public final ResultConsumer3 result;
public SpanCopyTask(MainActivity activity, SpannableStringBuilder output, Spanned source, int start, int end, TranslatorImpl translator, String sourceText, ImageSpan[] imageSpans, int index, TranslationResultConsumer progress, ResultConsumer3 result)
{
this.activity=activity;
this.output=output;
this.source=source;
this.start=start;
this.end=end;
this.translator=translator;
this.sourceText=sourceText;
this.imageSpans=imageSpans;
this.index=index;
this.progress=progress;
this.result=result;}
@Override
public final void run()
{
// Copy the untranslated range as is, then continue with the next image span
this.output.append(this.source.subSequence(this.start, this.end));
// Passing end as the new position and index + 1 moves past this range; the same builder instance
// is passed on, so appends accumulate across steps.
this.activity.translateSpans(this.translator, this.sourceText, this.source, this.imageSpans, this.index + 1, this.end, this.output, this.progress, this.result);
}
}
