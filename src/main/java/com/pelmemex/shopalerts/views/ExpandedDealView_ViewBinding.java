/*
 * Assigns the eleven child views of an ExpandedDealView from an inflated tree: the deal image,
 * expiry and rating texts, the online and in-store labels and icons, the deal and circular info
 * layouts, and the circular pages and expiry texts. The constructor fills every field at once, and
 * unbind nulls all of them so that the target no longer refers to these child views afterwards.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExpandedDealView_ViewBinding implements Unbinder {
  private ExpandedDealView target;

  public ExpandedDealView_ViewBinding(ExpandedDealView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field that failed.
    target.dealImageView = Utils.findRequiredViewAsType(source, R.id.deal_image_view, "field 'dealImageView'", SimpleDraweeView.class);
    target.expiryTextView = Utils.findRequiredViewAsType(source, R.id.expiry_text_view, "field 'expiryTextView'", TextView.class);
    target.circularRatingTitleTextView = Utils.findRequiredViewAsType(source, R.id.circular_rating_title_text_view, "field 'circularRatingTitleTextView'", CustomFontTextView.class);
    target.tvOnlineInStore = Utils.findRequiredViewAsType(source, R.id.tvOnlineInStore, "field 'tvOnlineInStore'", CustomFontTextView.class);
    // The field name differs from the id it is bound to, so searching by one name will not find
    // the other.
    target.ratingCriteriaView = Utils.findRequiredViewAsType(source, R.id.rating_criteria_text_view, "field 'ratingCriteriaView'", TextView.class);
    target.dealInfoLayout = Utils.findRequiredViewAsType(source, R.id.deal_info_layout, "field 'dealInfoLayout'", RelativeLayout.class);
    target.circularInfoLayout = Utils.findRequiredViewAsType(source, R.id.circular_info_layout, "field 'circularInfoLayout'", LinearLayout.class);
    target.circularPagesTextView = Utils.findRequiredViewAsType(source, R.id.circular_pages_text_view, "field 'circularPagesTextView'", TextView.class);
    target.circularExpiryTextView = Utils.findRequiredViewAsType(source, R.id.circular_expiry_text_view, "field 'circularExpiryTextView'", TextView.class);
    target.ivInStore = Utils.findRequiredViewAsType(source, R.id.ivInStore, "field 'ivInStore'", ImageView.class);
    target.ivOnline = Utils.findRequiredViewAsType(source, R.id.ivOnline, "field 'ivOnline'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied and then cleared before the fields are nulled, so a second call hits
    // the null check and throws.
    ExpandedDealView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealImageView = null;
    target.expiryTextView = null;
    target.circularRatingTitleTextView = null;
    target.tvOnlineInStore = null;
    target.ratingCriteriaView = null;
    target.dealInfoLayout = null;
    target.circularInfoLayout = null;
    target.circularPagesTextView = null;
    target.circularExpiryTextView = null;
    target.ivInStore = null;
    target.ivOnline = null;
  }
}
