/*
 * Shows a rating as five star characters in light gray text, with a span that colours the filled
 * stars red.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;

/**
 * Shows a rating as a row of five stars, as many of them filled as the rating.
 */
public class RatingView extends TextView {

    private static final int MAX_RATING = 5;

    public RatingView(Context context) {
        super(context);
        setTextSize(28);
        setTextColor(getResources().getColor(R.color.text_light_gray));
    }

    public void setRating(int rating) {
        // The rating is clamped to the range 0 to MAX_RATING. For example, 7 shows 5 filled stars
        // and -2 shows none.
        int filled = Math.max(0, Math.min(rating, MAX_RATING));
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < MAX_RATING; i++) {
            stars.append(i < filled ? '\u2605' : '\u2606');
        }
        SpannableString text = new SpannableString(stars);
        // Each star is one char, so the filled count is also the end index of the span; a count of
        // 0 gives an empty span that colours nothing.
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shopular_red)), 0, filled,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
