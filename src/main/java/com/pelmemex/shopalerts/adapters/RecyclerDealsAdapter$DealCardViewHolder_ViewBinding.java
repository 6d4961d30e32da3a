/*
 * Connects a DealCardViewHolder to the eleven views inside one deal card. The constructor looks up
 * each view by id under the given root and stores it in the matching holder field. unbind later
 * nulls those same fields. The holder triggers the constructor through ButterKnife.bind, and
 * unbind may succeed only once per instance.
 */
package com.pelmemex.shopalerts.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.RetailerLogoView;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecyclerDealsAdapter$DealCardViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private RecyclerDealsAdapter.DealCardViewHolder target;

  public RecyclerDealsAdapter$DealCardViewHolder_ViewBinding(
      RecyclerDealsAdapter.DealCardViewHolder target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class. A missing id
    // or a view of another class throws, and the quoted field name appears in the message, so the
    // card layout must contain all eleven ids.
    target.cvDealCard = Utils.findRequiredViewAsType(source, R.id.cvDealCard, "field 'cvDealCard'", CardView.class);
    target.ivRetailerPhoto = Utils.findRequiredViewAsType(source, R.id.ivRetailerPhoto, "field 'ivRetailerPhoto'", RetailerLogoView.class);
    target.ivTagLeft = Utils.findRequiredViewAsType(source, R.id.ivTagLeft, "field 'ivTagLeft'", ImageView.class);
    target.ivTagCenter = Utils.findRequiredViewAsType(source, R.id.ivTagCenter, "field 'ivTagCenter'", ImageView.class);
    target.ivTagRight = Utils.findRequiredViewAsType(source, R.id.ivTagRight, "field 'ivTagRight'", ImageView.class);
    target.ivDealThumbnail = Utils.findRequiredViewAsType(source, R.id.ivDealThumbnail, "field 'ivDealThumbnail'", SimpleDraweeView.class);
    target.tvHomeTitle = Utils.findRequiredViewAsType(source, R.id.tvHomeTitle, "field 'tvHomeTitle'", TextView.class);
    target.tvExpiryText = Utils.findRequiredViewAsType(source, R.id.tvExpiryText, "field 'tvExpiryText'", TextView.class);
    target.tvCashBack = Utils.findRequiredViewAsType(source, R.id.tvCashBack, "field 'tvCashBack'", TextView.class);
    target.rlDealInfo = Utils.findRequiredViewAsType(source, R.id.rlDealInfo, "field 'rlDealInfo'", RelativeLayout.class);
    target.tvDealIcon = Utils.findRequiredViewAsType(source, R.id.tvDealIcon, "field 'tvDealIcon'", TextView.class);
  }

  @Override
  public void unbind() {
    RecyclerDealsAdapter.DealCardViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding also drops its own reference to the holder.
    this.target = null;

    // After this the holder no longer references the card's views, and any holder code that reads
    // these fields gets null.
    target.cvDealCard = null;
    target.ivRetailerPhoto = null;
    target.ivTagLeft = null;
    target.ivTagCenter = null;
    target.ivTagRight = null;
    target.ivDealThumbnail = null;
    target.tvHomeTitle = null;
    target.tvExpiryText = null;
    target.tvCashBack = null;
    target.rlDealInfo = null;
    target.tvDealIcon = null;
  }
}
