package com.pelmemex.shopalerts.helpers;

/**
 * Switches for code paths; no flag has a setting in this version, so each gives its default.
 */
public class FeatureFlags {

    /**
     * The caller's default comes back unchanged, so each call site decides the behaviour.
     */
    public static boolean isGoAsyncEnabled(boolean defaultValue) {
        return defaultValue;
    }
}
