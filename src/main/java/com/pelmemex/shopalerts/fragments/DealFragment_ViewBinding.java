/*
 * Looks up four views in the source layout and stores them in DealFragment's fields: two content
 * frames, the sliding-panel frame and the SlidingUpPanelLayout. Each lookup fails if its view is
 * missing or has the wrong type. unbind nulls all four fields and throws IllegalStateException if
 * called again.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class DealFragment_ViewBinding implements Unbinder {
  private DealFragment target;

  public DealFragment_ViewBinding(DealFragment target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.frContentLayout, "field 'mContentLayout'", FrameLayout.class);
    target.mFrDealLayout = Utils.findRequiredViewAsType(source, R.id.frDealLayout, "field 'mFrDealLayout'", FrameLayout.class);
    target.mFrSlidingPanel = Utils.findRequiredViewAsType(source, R.id.frSlidingPanel, "field 'mFrSlidingPanel'", FrameLayout.class);
    target.mSlidingLayout = Utils.findRequiredViewAsType(source, R.id.slidingLayout, "field 'mSlidingLayout'", SlidingUpPanelLayout.class);
  }

  @Override
  public void unbind() {
    DealFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mFrDealLayout = null;
    target.mFrSlidingPanel = null;
    target.mSlidingLayout = null;
  }
}
