package com.pelmemex.shopalerts.helpers;

/**
 * Implemented by a host activity that reloads a screen's content when the user pulls to refresh.
 */
public interface RefreshListener {
    /**
     * Called when the user pulls; the host decides how to reload.
     */
    void onRefreshRequested();
}
