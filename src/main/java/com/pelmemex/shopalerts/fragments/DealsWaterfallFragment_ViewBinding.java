/*
 * Binds DealsWaterfallFragment's staggered deal grid and its no-saved-deals image from the source
 * view, and each lookup fails if the view is missing or has the wrong type. unbind nulls both
 * fields and throws IllegalStateException on a second call.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.StickyStaggeredGridView;

public class DealsWaterfallFragment_ViewBinding implements Unbinder {
  private DealsWaterfallFragment target;

  public DealsWaterfallFragment_ViewBinding(DealsWaterfallFragment target, View source) {
    this.target = target;

    target.sgvDeals = Utils.findRequiredViewAsType(source, R.id.sgvDeals, "field 'sgvDeals'", StickyStaggeredGridView.class);
    target.ivNoSavedDeals = Utils.findRequiredViewAsType(source, R.id.ivNoSavedDeals, "field 'ivNoSavedDeals'", ImageView.class);
  }

  @Override
  public void unbind() {
    DealsWaterfallFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sgvDeals = null;
    target.ivNoSavedDeals = null;
  }
}
