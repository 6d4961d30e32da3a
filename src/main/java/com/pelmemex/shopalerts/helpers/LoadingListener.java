package com.pelmemex.shopalerts.helpers;

/**
 * Told when a load of a screen's content starts, finishes or fails.
 */
public interface LoadingListener {
    /**
     * Three separate events; nothing here ties a finish or a failure to a particular start.
     */
    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();
}
