/*
 * Looks up the likes and share text views of a DealFooterView in the given view tree and assigns
 * them to its fields, then clears both fields on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class DealFooterView_ViewBinding implements Unbinder {
  private DealFooterView target;

  public DealFooterView_ViewBinding(DealFooterView target, View source) {
    this.target = target;

    target.tvNumberLikes = Utils.findRequiredViewAsType(source, R.id.tvNumberLikes, "field 'tvNumberLikes'", CustomFontTextView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShare'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    DealFooterView target = this.target;
    // The target is cleared before the fields, so a second unbind finds it null and throws instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNumberLikes = null;
    target.tvShare = null;
  }
}
