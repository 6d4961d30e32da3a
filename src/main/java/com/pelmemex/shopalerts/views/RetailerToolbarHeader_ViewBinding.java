/*
 * Wires a RetailerToolbarHeader to its inflated tree: it assigns the title, cashback group and
 * cashback text fields, and sends clicks on the vgToolbarHeader view to toolbarClicked. The
 * clicked view is kept so that unbind can remove its listener after nulling the fields.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class RetailerToolbarHeader_ViewBinding implements Unbinder {
  private RetailerToolbarHeader target;

  private View toolbarHeaderView;

  public RetailerToolbarHeader_ViewBinding(final RetailerToolbarHeader target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", CustomFontTextView.class);
    target.vgCashbackPercentage = Utils.findRequiredViewAsType(source, R.id.vgCashbackPercentage, "field 'vgCashbackPercentage'", ViewGroup.class);
    target.tvCashbackText = Utils.findRequiredViewAsType(source, R.id.tvCashbackText, "field 'tvCashbackText'", CustomFontTextView.class);
    // The description names the method, so a missing view produces an error that points at
    // toolbarClicked.
    view = Utils.findRequiredView(source, R.id.vgToolbarHeader, "method 'toolbarClicked'");
    toolbarHeaderView = view;
    // A debouncing listener, so rapid repeated taps do not each dispatch the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toolbarClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RetailerToolbarHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.vgCashbackPercentage = null;
    target.tvCashbackText = null;

    // Removing the listener stops clicks from reaching a target whose fields are now null.
    toolbarHeaderView.setOnClickListener(null);
    toolbarHeaderView = null;
  }
}
