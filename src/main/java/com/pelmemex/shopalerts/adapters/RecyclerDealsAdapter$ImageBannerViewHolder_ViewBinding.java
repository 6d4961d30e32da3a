/*
 * Connects an ImageBannerViewHolder to its single banner image: the constructor finds ivBanner by
 * id under the given root and assigns it, and unbind clears that field again.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecyclerDealsAdapter$ImageBannerViewHolder_ViewBinding implements Unbinder {
  private RecyclerDealsAdapter.ImageBannerViewHolder target;

  public RecyclerDealsAdapter$ImageBannerViewHolder_ViewBinding(
      RecyclerDealsAdapter.ImageBannerViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no ivBanner, or if that view is not a SimpleDraweeView.
    target.ivBanner = Utils.findRequiredViewAsType(source, R.id.ivBanner, "field 'ivBanner'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    RecyclerDealsAdapter.ImageBannerViewHolder target = this.target;
    // The first unbind nulls target, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBanner = null;
  }
}
