package com.pelmemex.shopalerts.helpers;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;

import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;

import java.util.List;

/**
 * SpannableStringBuilder that appends a piece of text together with the spans that style it.
 */
public class CustomSpannableStringBuilder extends SpannableStringBuilder {

	public CustomSpannableStringBuilder() {
		super();
	}

	public CustomSpannableStringBuilder(CharSequence text) {
		super(text);
	}

	public CustomSpannableStringBuilder append(CharSequence text, Typeface typeface) {
		return appendWithSpans(text, new CustomTypefaceSpan("", typeface));
	}

	public CustomSpannableStringBuilder append(CharSequence text, Typeface typeface, Layout.Alignment alignment) {
		return appendWithSpans(text, new CustomTypefaceSpan("", typeface), new AlignmentSpan.Standard(alignment));
	}

	public CustomSpannableStringBuilder append(CharSequence text, CharacterStyle span) {
		return appendWithSpans(text, span);
	}

	public CustomSpannableStringBuilder appendSpans(CharSequence text, List<ParcelableSpan> spans) {
		// toArray gives Object[], which fills the varargs directly, so each list entry becomes one
		// span.
		return appendWithSpans(text, spans.toArray());
	}

	// A null text appends nothing; its spans then cover no characters.
	private CustomSpannableStringBuilder appendWithSpans(CharSequence text, Object... spans) {
		// The start is taken before appending, so the spans cover only the new text. For example,
		// with "ab" present, appending "cd" spans 2 to 4.
		int start = length();
		append(text == null ? "" : text);
		for (Object span : spans) {
			// With SPAN_EXCLUSIVE_EXCLUSIVE, text added later at either edge does not take these
			// styles. A span object already in the text is moved to this range.
			setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}
}
