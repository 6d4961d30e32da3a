/*
 * Looks up the content_layout FrameLayout in the source view and stores it in the fragment's
 * mContentLayout. unbind clears that field, and a second unbind throws IllegalStateException.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackFragment_ViewBinding implements Unbinder {
  private CashBackFragment target;

  public CashBackFragment_ViewBinding(CashBackFragment target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CashBackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
  }
}
