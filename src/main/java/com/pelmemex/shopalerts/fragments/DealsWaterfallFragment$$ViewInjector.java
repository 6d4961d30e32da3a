/*
 * Binds a DealsWaterfallFragment's staggered deal grid and its no-saved-deals image from a source
 * into the target's fields, and reset sets both fields back to null once the view is gone.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.mivanex.android.widget.StaggeredGridView.StaggeredGridView;

public class DealsWaterfallFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DealsWaterfallFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sgvDeals, "field 'sgvDeals'");
    target.sgvDeals = (StaggeredGridView) view;
    view = finder.findRequiredView(source, R.id.ivNoSavedDeals, "field 'ivNoSavedDeals'");
    target.ivNoSavedDeals = (ImageView) view;
  }

  public static void reset(DealsWaterfallFragment target) {
    target.sgvDeals = null;
    target.ivNoSavedDeals = null;
  }
}
