/*
 * Binds the deal view, separator and footer of an ExpandedDealCardView from an inflated tree when
 * constructed, and nulls those three fields when unbind is called.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class ExpandedDealCardView_ViewBinding implements Unbinder {
  private ExpandedDealCardView target;

  public ExpandedDealCardView_ViewBinding(ExpandedDealCardView target, View source) {
    this.target = target;

    target.dealView = Utils.findRequiredViewAsType(source, R.id.expandedDealView, "field 'dealView'", ExpandedDealView.class);
    // The separator is looked up as a plain View with no type check, unlike the other two fields.
    target.vSeparator = Utils.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
    target.dealFooterView = Utils.findRequiredViewAsType(source, R.id.dealFooterView, "field 'dealFooterView'", DealFooterView.class);
  }

  @Override
  public void unbind() {
    ExpandedDealCardView target = this.target;
    // Once target is null a repeated unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealView = null;
    target.vSeparator = null;
    target.dealFooterView = null;
  }
}
