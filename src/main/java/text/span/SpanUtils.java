/*
 * Sets a span after removing every span of the same class with the same start, end and flags, so
 * repeated calls leave one such span.
 */
package text.span;

import android.text.Spannable;

public abstract class SpanUtils {

	public static void setUniqueSpan(Spannable spannable, Object newSpan, int start, int end, int flags) {
		final Object spans[] = spannable.getSpans(start, end, newSpan.getClass());
		for (int k = 0; k < spans.length; k++) {
			final Object span = spans[k];
			if (spannable.getSpanStart(span) == start && spannable.getSpanEnd(span) == end) {
				// A span with the same range but different flags is kept.
				if (spannable.getSpanFlags(span) == flags) {
					spannable.removeSpan(span);
				}
			}
		}

		spannable.setSpan(newSpan, start, end, flags);
	}
}
