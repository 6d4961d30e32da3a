/*
 * Binds the two product slots of a ProductCollectionView, each made of a container layout, a
 * square image view and a title text view, from an inflated tree. The constructor fills all six
 * fields at once and throws if any id is missing or has the wrong type. unbind nulls the same six
 * fields and refuses a second call.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class ProductCollectionView_ViewBinding implements Unbinder {
  private ProductCollectionView target;

  public ProductCollectionView_ViewBinding(ProductCollectionView target, View source) {
    this.target = target;

    target.rlProduct1 = Utils.findRequiredViewAsType(source, R.id.rlProduct1, "field 'rlProduct1'", RelativeLayout.class);
    target.rlProduct2 = Utils.findRequiredViewAsType(source, R.id.rlProduct2, "field 'rlProduct2'", RelativeLayout.class);
    // Both images must be WidthDependentSquareImageView instances, not plain image views, or the
    // lookup throws.
    target.ivProduct1 = Utils.findRequiredViewAsType(source, R.id.ivProduct1, "field 'ivProduct1'", WidthDependentSquareImageView.class);
    target.ivProduct2 = Utils.findRequiredViewAsType(source, R.id.ivProduct2, "field 'ivProduct2'", WidthDependentSquareImageView.class);
    target.tvProduct1 = Utils.findRequiredViewAsType(source, R.id.tvProduct1, "field 'tvProduct1'", CustomFontTextView.class);
    target.tvProduct2 = Utils.findRequiredViewAsType(source, R.id.tvProduct2, "field 'tvProduct2'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    ProductCollectionView target = this.target;
    // A repeated unbind finds target already null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlProduct1 = null;
    target.rlProduct2 = null;
    target.ivProduct1 = null;
    target.ivProduct2 = null;
    target.tvProduct1 = null;
    target.tvProduct2 = null;
  }
}
