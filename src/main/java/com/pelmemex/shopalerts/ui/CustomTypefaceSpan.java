package com.pelmemex.shopalerts.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws and measures with a given Typeface, such as one loaded from the app's
 * font assets, instead of a font family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * The family only goes to TypefaceSpan. Drawing and measuring both use typeface.
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or the laid-out width would not match
        // the drawn text.
        paint.setTypeface(typeface);
    }
}
