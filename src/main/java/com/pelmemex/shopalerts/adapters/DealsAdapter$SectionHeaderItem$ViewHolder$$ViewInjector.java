/*
 * Binds the section header holder: inject finds R.id.tvSectionHeader as a required view in the
 * source through ButterKnife's finder and stores it as a TextView in tvSectionHeader, and reset
 * nulls that field.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealsAdapter$SectionHeaderItem$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pelmemex.shopalerts.adapters.DealsAdapter.SectionHeaderItem.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvSectionHeader, "field 'tvSectionHeader'");
    target.tvSectionHeader = (TextView) view;
  }

  public static void reset(com.pelmemex.shopalerts.adapters.DealsAdapter.SectionHeaderItem.ViewHolder target) {
    target.tvSectionHeader = null;
  }
}
