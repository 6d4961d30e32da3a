/*
 * Binds the thirteen child views of a deal card holder. inject looks up each id in the source view
 * through ButterKnife's finder and casts the result into the matching holder field, including the
 * custom RetailerLogoView and AspectRatioImageView types. reset sets the same fields back to null.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.RetailerLogoView;

public class DealsAdapter$DealCardItem$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a missing id makes the finder fail and report the quoted field
   * name; the layout must contain all thirteen views. Each cast must match the view's real class,
   * or a ClassCastException follows.
   */
  public static void inject(ButterKnife.Finder finder, final com.pelmemex.shopalerts.adapters.DealsAdapter.DealCardItem.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlDealCard, "field 'rlDealCard'");
    target.rlDealCard = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ivRetailerPhoto, "field 'ivRetailerPhoto'");
    target.ivRetailerPhoto = (RetailerLogoView) view;
    view = finder.findRequiredView(source, R.id.ivTagLeft, "field 'ivTagLeft'");
    target.ivTagLeft = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ivTagCenter, "field 'ivTagCenter'");
    target.ivTagCenter = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ivTagRight, "field 'ivTagRight'");
    target.ivTagRight = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ivDealThumbnail, "field 'ivDealThumbnail'");
    target.ivDealThumbnail = (AspectRatioImageView) view;
    view = finder.findRequiredView(source, R.id.tvHomeTitle, "field 'tvHomeTitle'");
    target.tvHomeTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvExpiryText, "field 'tvExpiryText'");
    target.tvExpiryText = (TextView) view;
    view = finder.findRequiredView(source, R.id.rlFooterContainer, "field 'rlFooterContainer'");
    target.rlFooterContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rlLikes, "field 'rlLikes'");
    target.rlLikes = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ivLike, "field 'ivLike'");
    target.ivLike = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvNumberLikes, "field 'tvNumberLikes'");
    target.tvNumberLikes = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivShare, "field 'ivShare'");
    target.ivShare = (ImageView) view;
  }

  /**
   * Clears each field that inject set, so the holder no longer refers to the old views; any field
   * read afterwards is null until inject runs again.
   */
  public static void reset(com.pelmemex.shopalerts.adapters.DealsAdapter.DealCardItem.ViewHolder target) {
    target.rlDealCard = null;
    target.ivRetailerPhoto = null;
    target.ivTagLeft = null;
    target.ivTagCenter = null;
    target.ivTagRight = null;
    target.ivDealThumbnail = null;
    target.tvHomeTitle = null;
    target.tvExpiryText = null;
    target.rlFooterContainer = null;
    target.rlLikes = null;
    target.ivLike = null;
    target.tvNumberLikes = null;
    target.ivShare = null;
  }
}
