/*
 * Draws a badge with its own red rounded background, built while it is measured. Its size and
 * padding depend on how long the text is.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.pelmemex.shopalerts.R;

public class TabBadge extends CustomFontTextView {

    public TabBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabBadge(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A single character is drawn as a fixed-size circle, longer text as a padded pill
        if (getText().length() == 1){
            int size = (int) getResources().getDimension(R.dimen.tab_badge_diameter);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            setPadding(0, 0, 0, 0);
        } else {
            int padding = (int) getResources().getDimension(R.dimen.tab_badge_padding);
            setPadding(padding, 0, padding, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is taken after the super measure, so it includes the padding chosen above.
        int baseSize = getMeasuredWidth();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), R.color.shopular_red));
        // A radius equal to the full width exceeds half the height, which rounds the ends fully.
        // Example: a single-character badge becomes a circle at the fixed diameter, and longer
        // text becomes a pill.
        shape.setCornerRadius(baseSize);
        setBackground(shape);
    }
}
