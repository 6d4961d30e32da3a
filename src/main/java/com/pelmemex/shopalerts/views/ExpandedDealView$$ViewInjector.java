/*
 * Copies each required child view of an inflated ExpandedDealView layout into the matching public
 * field of the target, and clears those fields again. ExpandedDealView.init reaches inject through
 * ButterKnife.inject right after inflating its layout, so every id looked up here must exist in
 * that layout. reset nulls the same nine fields.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class ExpandedDealView$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field description when
   * the id is absent. Each cast fails if the layout declares a different view class for that id.
   */
  public static void inject(ButterKnife.Finder finder, final ExpandedDealView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deal_image_view, "field 'dealImageView'");
    target.dealImageView = (AspectRatioImageView) view;
    view = finder.findRequiredView(source, R.id.expiry_text_view, "field 'expiryTextView'");
    target.expiryTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rating_title_text_view, "field 'ratingTitleTextView'");
    target.ratingTitleTextView = (CustomFontTextView) view;
    view = finder.findRequiredView(source, R.id.circular_rating_title_text_view, "field 'circularRatingTitleTextView'");
    target.circularRatingTitleTextView = (CustomFontTextView) view;
    view = finder.findRequiredView(source, R.id.rating_criteria_text_view, "field 'ratingCriteriaView'");
    target.ratingCriteriaView = (TextView) view;
    view = finder.findRequiredView(source, R.id.deal_info_layout, "field 'dealInfoLayout'");
    target.dealInfoLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.circular_info_layout, "field 'circularInfoLayout'");
    target.circularInfoLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.circular_pages_text_view, "field 'circularPagesTextView'");
    target.circularPagesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.circular_expiry_text_view, "field 'circularExpiryTextView'");
    target.circularExpiryTextView = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject sets, so any code reading them afterwards must check for
   * null.
   */
  public static void reset(ExpandedDealView target) {
    target.dealImageView = null;
    target.expiryTextView = null;
    target.ratingTitleTextView = null;
    target.circularRatingTitleTextView = null;
    target.ratingCriteriaView = null;
    target.dealInfoLayout = null;
    target.circularInfoLayout = null;
    target.circularPagesTextView = null;
    target.circularExpiryTextView = null;
  }
}
