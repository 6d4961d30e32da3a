/*
 * Attaches the upload screen's views to an UploadPostFragment and routes its button clicks back
 * into it. inject looks up each id in source through the finder, casts the view to the field's
 * type and stores it in twelve fields. Five of those views also get click listeners that call the
 * matching fragment method. reset is the counterpart: it sets the same twelve fields back to null,
 * so the fragment stops holding those views.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.AspectRatioImageView;

public class UploadPostFragment$$ViewInjector {
  /**
   * Each lookup reuses the single local view. The quoted description names the field, and the
   * handler where there is one, so that a missing id can be reported. target is final because the
   * anonymous listeners below capture it.
   */
  public static void inject(ButterKnife.Finder finder, final UploadPostFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.retailer_logo_spinner, "field 'retailerLogoSpinner'");
    target.retailerLogoSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.caption_text_view, "field 'captionTextView'");
    target.captionTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_text_view, "field 'commentTextView'");
    target.commentTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.photo_image_view, "field 'photoImageView'");
    target.photoImageView = (AspectRatioImageView) view;
    view = finder.findRequiredView(source, R.id.add_photo_button, "field 'addPhotoButton' and method 'addPhoto'");
    target.addPhotoButton = (ImageButton) view;
    // The listener keeps a reference to target and passes the clicked view through unchanged, so
    // addPhoto receives the button itself.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.addPhoto(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_photo_button, "field 'cancelPhotoButton' and method 'cancelPhoto'");
    target.cancelPhotoButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.cancelPhoto(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'share'");
    target.shareButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.share(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.photo_gradient_top, "field 'photoGradientTop'");
    // The two gradient views are kept as plain View, so no cast is needed.
    target.photoGradientTop = view;
    view = finder.findRequiredView(source, R.id.photo_gradient_bottom, "field 'photoGradientBottom'");
    target.photoGradientBottom = view;
    view = finder.findRequiredView(source, R.id.upload_post_action_bar_ok, "field 'uploadPostActionBarOkImageButton' and method 'uploadPostActionBarOkButtonClicked'");
    target.uploadPostActionBarOkImageButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.uploadPostActionBarOkButtonClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.upload_post_action_bar_cancel, "field 'uploadPostActionBarCancelImageButton' and method 'uploadPostActionBarCancelButtonClicked'");
    target.uploadPostActionBarCancelImageButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.uploadPostActionBarCancelButtonClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.upload_post_action_bar_title, "field 'uploadPostActionBarTitleTextView'");
    target.uploadPostActionBarTitleTextView = (TextView) view;
  }

  /**
   * Only the fragment's fields are cleared here; the click listeners set in inject stay attached
   * to the views themselves.
   */
  public static void reset(UploadPostFragment target) {
    target.retailerLogoSpinner = null;
    target.captionTextView = null;
    target.commentTextView = null;
    target.photoImageView = null;
    target.addPhotoButton = null;
    target.cancelPhotoButton = null;
    target.shareButton = null;
    target.photoGradientTop = null;
    target.photoGradientBottom = null;
    target.uploadPostActionBarOkImageButton = null;
    target.uploadPostActionBarCancelImageButton = null;
    target.uploadPostActionBarTitleTextView = null;
  }
}
