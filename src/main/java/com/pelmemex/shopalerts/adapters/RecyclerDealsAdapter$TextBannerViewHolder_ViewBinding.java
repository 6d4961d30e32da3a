/*
 * Connects a TextBannerViewHolder to the four views of a text banner: the banner text, its card,
 * the dismiss cross and the clickable text container. The constructor assigns each by id under the
 * given root, and unbind, allowed once, nulls all four.
 */
package com.pelmemex.shopalerts.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class RecyclerDealsAdapter$TextBannerViewHolder_ViewBinding implements Unbinder {
  private RecyclerDealsAdapter.TextBannerViewHolder target;

  public RecyclerDealsAdapter$TextBannerViewHolder_ViewBinding(
      RecyclerDealsAdapter.TextBannerViewHolder target, View source) {
    this.target = target;

    target.tvBanner = Utils.findRequiredViewAsType(source, R.id.tvBanner, "field 'tvBanner'", CustomFontTextView.class);
    // The banner layout reuses the id cvDealCard. The search runs only under source, the banner's
    // own root, so it finds the banner's card and never a deal card's.
    target.cvDealCard = Utils.findRequiredViewAsType(source, R.id.cvDealCard, "field 'cvDealCard'", CardView.class);
    // The dismiss cross must exist in the layout even when the banner has no cross, because
    // binding requires every id.
    target.flDismissCross = Utils.findRequiredViewAsType(source, R.id.flDismissCross, "field 'flDismissCross'", FrameLayout.class);
    target.flTextContainer = Utils.findRequiredViewAsType(source, R.id.flTextContainer, "field 'flTextContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    RecyclerDealsAdapter.TextBannerViewHolder target = this.target;
    // The first unbind nulls target, so a second call fails here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBanner = null;
    target.cvDealCard = null;
    target.flDismissCross = null;
    target.flTextContainer = null;
  }
}
