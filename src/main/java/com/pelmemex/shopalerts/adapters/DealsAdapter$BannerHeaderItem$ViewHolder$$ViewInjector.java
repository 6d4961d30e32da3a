/*
 * Binds the banner holder's flipper: inject looks up R.id.vfBanner in the source view through
 * ButterKnife's finder, which fails when the view is missing, and casts it into vfBanner; reset
 * clears it again.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealsAdapter$BannerHeaderItem$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pelmemex.shopalerts.adapters.DealsAdapter.BannerHeaderItem.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vfBanner, "field 'vfBanner'");
    target.vfBanner = (ViewFlipper) view;
  }

  public static void reset(com.pelmemex.shopalerts.adapters.DealsAdapter.BannerHeaderItem.ViewHolder target) {
    target.vfBanner = null;
  }
}
