/*
 * Provides the app's Avenir typefaces, loaded once from bundled assets when the class is first
 * used, and looks them up by a lower-case name.
 */
package com.pelmemex.shopalerts.ui;

import android.graphics.Typeface;
import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;

/**
 * Convenience methods for getting typefaces of custom fonts
 */
public class Fonts {
    private static final String TAG = "Fonts";

    /**
     * Each constant is built during class initialization through getTypeface. If the asset load
     * fails with MainApplication.Exception, that constant becomes Typeface.DEFAULT.
     */
    public static final Typeface AVENIR_BLACK = getTypeface("fonts/Avenir-Black.ttf");
    public static final Typeface AVENIR_HEAVY = getTypeface("fonts/Avenir-Heavy.ttf");
    public static final Typeface AVENIR_ROMAN = getTypeface("fonts/Avenir-Roman.ttf");
    public static final Typeface AVENIR = getTypeface("fonts/Avenir-Medium.ttf");
    public static final Typeface AVENIR_LIGHT = getTypeface("fonts/Avenir-Light.ttf");

    public static Typeface getTypefaceByFriendlyName(String typefaceName) {
        // Lower-casing makes the match case-insensitive, so "Avenir_Light" matches "avenir_light".
        // A null name throws here.
        typefaceName = typefaceName.toLowerCase();
        final Typeface t;
        if (typefaceName.equals("avenir_light")) {
            t = AVENIR_LIGHT;
        } else if (typefaceName.equals("avenir_black")) {
            t = AVENIR_BLACK;
        } else if (typefaceName.equals("avenir_heavy")) {
            t = AVENIR_HEAVY;
        } else if (typefaceName.equals("avenir_roman")) {
            t = AVENIR_ROMAN;
        } else if (typefaceName.equals("avenir")) {
            t = AVENIR;
        } else {
            // An unknown name such as "avenir_medium" is logged and falls back to Typeface.DEFAULT
            // instead of failing.
            Log.wtf(TAG, "Unrecognized font passed to getTypefaceByFriendlyName");
            t = Typeface.DEFAULT;
        }

        return t;
    }

    private static Typeface getTypeface(String asset) {
        Typeface t;
        try {
            t = Typeface.createFromAsset(MainApplication.sharedApplication().getAssets(), asset);
        } catch (MainApplication.Exception e) {
            t = Typeface.DEFAULT;
        }

        return t;
    }
}
