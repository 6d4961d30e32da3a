/*
 * Fills the view fields of `SAWebViewFragment` from an inflated layout by resource id, and `reset`
 * sets the same fields back to null.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

/**
 * ViewInjector for com.pelmemex.shopalerts.fragments.SAWebViewFragment
 */
public class SAWebViewFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SAWebViewFragment target, Object source) {
        View view;
        // Each lookup must find its view; the quoted text names the field in the error raised when
        // the view is absent.
        view = finder.findRequiredView(source, R.id.rl_network_error_view, "field 'rlNetworkErrorView'");
        target.rlNetworkErrorView = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.v_webview_placeholder, "field 'vWebViewPlaceholder'");
        target.vWebViewPlaceholder = view;
        view = finder.findRequiredView(source, R.id.ll_webview_container, "field 'llWebViewContainer'");
        target.llWebViewContainer = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.rl_progress_spinner, "field 'rlProgressSpinner'");
        target.rlProgressSpinner = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.btnTryAgain, "field 'btnTryAgain'");
        target.btnTryAgain = (Button) view;
        // List order is circle0, circle1, circle2, and the fragment's progress animation lights
        // the circles in that order.
        target.loadingCircles = ButterKnife.Finder.listOf(
            finder.findRequiredView(source, R.id.loading_circle0, "loadingCircles"),
            finder.findRequiredView(source, R.id.loading_circle1, "loadingCircles"),
            finder.findRequiredView(source, R.id.loading_circle2, "loadingCircles")
        );
    }

    /**
     * Drops every bound view reference, so the fragment holds none of the old layout's views.
     */
    public static void reset(SAWebViewFragment target) {
        target.rlNetworkErrorView = null;
        target.vWebViewPlaceholder = null;
        target.llWebViewContainer = null;
        target.rlProgressSpinner = null;
        target.btnTryAgain = null;
        target.loadingCircles = null;
    }
}
