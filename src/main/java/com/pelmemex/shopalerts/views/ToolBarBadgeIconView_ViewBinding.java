/*
 * Finds tvBadge and ivIcon in the source view by id, checks their types and sets them on
 * ToolBarBadgeIconView. unbind clears them and may run only once; a second call throws.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ToolBarBadgeIconView_ViewBinding implements Unbinder {
  private ToolBarBadgeIconView target;

  public ToolBarBadgeIconView_ViewBinding(ToolBarBadgeIconView target, View source) {
    this.target = target;

    target.tvBadge = Utils.findRequiredViewAsType(source, R.id.tvBadge, "field 'tvBadge'", CustomFontTextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ToolBarBadgeIconView target = this.target;
    // Because target is nulled on the first unbind, any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBadge = null;
    target.ivIcon = null;
  }
}
