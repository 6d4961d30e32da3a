/*
 * Binds PostDealCommentFragment's views from a source through the ButterKnife finder. Each view is
 * looked up by id and cast into its field, and each clickable one gets a listener that passes the
 * clicked view to the fragment's handler. The text given with each lookup names the field or
 * method that view serves.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class PostDealCommentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PostDealCommentFragment target, Object source) {
    View view;
    // The post button is stored in its field and also wired to onPostClicked.
    view = finder.findRequiredView(source, R.id.post_button, "field 'postButton' and method 'onPostClicked'");
    target.postButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onPostClicked(clickedView);
        }
      });
    target.dealCommentEditText = (EditText) finder.findRequiredView(source, R.id.deal_comment_edit_text, "field 'dealCommentEditText'");
    view = finder.findRequiredView(source, R.id.add_photo_button, "field 'addPhotoButton' and method 'onAddPhotoClicked'");
    target.addPhotoButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onAddPhotoClicked(clickedView);
        }
      });
    target.photoImageView = (ImageView) finder.findRequiredView(source, R.id.photo_image_view, "field 'photoImageView'");
    view = finder.findRequiredView(source, R.id.delete_photo_button, "field 'deletePhotoButton' and method 'onDeletePhoto'");
    target.deletePhotoButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onDeletePhoto(clickedView);
        }
      });
    // The cancel button only gets a click listener; no field holds it.
    view = finder.findRequiredView(source, R.id.cancel_button, "method 'onCancel'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onCancel(clickedView);
        }
      });
  }

  /**
   * Clears every view field that inject set, so the fragment keeps no views once its view is gone.
   * The cancel button had no field, so there is nothing to clear for it.
   */
  public static void reset(PostDealCommentFragment target) {
    target.postButton = null;
    target.dealCommentEditText = null;
    target.addPhotoButton = null;
    target.photoImageView = null;
    target.deletePhotoButton = null;
  }
}
