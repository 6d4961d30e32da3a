/*
 * Finds tvTitle and llTitleContainer in the source view by id, checks their types and stores them
 * on TitleView. unbind nulls both fields and works only once; a second call throws.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class TitleView_ViewBinding implements Unbinder {
  private TitleView target;

  public TitleView_ViewBinding(TitleView target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", CustomFontTextView.class);
    target.llTitleContainer = Utils.findRequiredViewAsType(source, R.id.llTitleContainer, "field 'llTitleContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TitleView target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.llTitleContainer = null;
  }
}
