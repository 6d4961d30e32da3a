package com.pelmemex.shopalerts.ui;

import android.graphics.Typeface;

/**
 * Typefaces of the texts in the later screens' dialogs.
 */
public class TabStyle {
    /**
     * dialogTypeface and regular are the same typeface.
     */
    public static final Typeface dialogTypeface = Fonts.AVENIR_ROMAN;
    public static final Typeface regular = Fonts.AVENIR_ROMAN;
    public static final Typeface bold = Fonts.AVENIR_HEAVY;
}
