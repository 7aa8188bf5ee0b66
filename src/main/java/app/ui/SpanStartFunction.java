/*
 * Maps an ImageSpan to its start offset in the held text. getSpanStart gives -1 for a span not
 * attached to that text.
 */
package app.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.function.ToIntFunction;

public final class SpanStartFunction implements ToIntFunction {
	public final Spanned text;

	public SpanStartFunction(SpannableString text) {
		this.text = text;
	}

	@Override
	public int applyAsInt(Object value) {
		return text.getSpanStart((ImageSpan) value);
	}
}
