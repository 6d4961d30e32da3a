/*
 * Assigns sixteen views from SAWebViewFragment's layout to its fields and nulls them all again on
 * unbind. No listeners are attached here, so any click handling rests with the fragment itself.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontButton;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class SAWebViewFragment_ViewBinding implements Unbinder {
  private SAWebViewFragment target;

  public SAWebViewFragment_ViewBinding(SAWebViewFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, so the layout
    // must contain all sixteen views.
    target.rlNetworkErrorView = Utils.findRequiredViewAsType(source, R.id.rl_network_error_view, "field 'rlNetworkErrorView'", RelativeLayout.class);
    target.rlBrowserBar = Utils.findRequiredViewAsType(source, R.id.browserBar, "field 'rlBrowserBar'", RelativeLayout.class);
    target.vWebViewPlaceholder = Utils.findRequiredViewAsType(source, R.id.v_webview_placeholder, "field 'vWebViewPlaceholder'", FrameLayout.class);
    target.llWebViewContainer = Utils.findRequiredViewAsType(source, R.id.ll_webview_container, "field 'llWebViewContainer'", LinearLayout.class);
    target.btnTryAgain = Utils.findRequiredViewAsType(source, R.id.btnTryAgain, "field 'btnTryAgain'", Button.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btnRefresh, "field 'btnRefresh'", ImageButton.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnForward = Utils.findRequiredViewAsType(source, R.id.btnForward, "field 'btnForward'", ImageButton.class);
    // The lookup uses the id pbWebview, although the field it fills is named pbProgressBar.
    target.pbProgressBar = Utils.findRequiredViewAsType(source, R.id.pbWebview, "field 'pbProgressBar'", ContentLoadingProgressBar.class);
    target.rlOneBtn = Utils.findRequiredViewAsType(source, R.id.rlOneBtn, "field 'rlOneBtn'", RelativeLayout.class);
    target.llTwoBtns = Utils.findRequiredViewAsType(source, R.id.llTwoBtns, "field 'llTwoBtns'", LinearLayout.class);
    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btnLeft, "field 'btnLeft'", CustomFontButton.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btnRight, "field 'btnRight'", CustomFontButton.class);
    target.btnOne = Utils.findRequiredViewAsType(source, R.id.btnOne, "field 'btnOne'", CustomFontButton.class);
    // Resource ids are case-sensitive, so this lookup needs the id spelled tvdealsInfo even though
    // the field is tvDealsInfo.
    target.tvDealsInfo = Utils.findRequiredViewAsType(source, R.id.tvdealsInfo, "field 'tvDealsInfo'", CustomFontTextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SAWebViewFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to views from a layout that is being
    // discarded.
    target.rlNetworkErrorView = null;
    target.rlBrowserBar = null;
    target.vWebViewPlaceholder = null;
    target.llWebViewContainer = null;
    target.btnTryAgain = null;
    target.btnRefresh = null;
    target.btnBack = null;
    target.btnForward = null;
    target.pbProgressBar = null;
    target.rlOneBtn = null;
    target.llTwoBtns = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.btnOne = null;
    target.tvDealsInfo = null;
    target.mSwipeRefreshLayout = null;
  }
}
