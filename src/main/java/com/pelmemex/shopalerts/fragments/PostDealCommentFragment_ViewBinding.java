/*
 * Wires PostDealCommentFragment to its layout. It assigns the post, add-photo and delete-photo
 * buttons, the comment field and the photo view, and gives four buttons debounced click listeners
 * that pass the clicked view to the fragment's handlers. Every view here is required, so a missing
 * id makes the constructor throw. unbind nulls the fragment's fields and removes each listener,
 * and it may run only once.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PostDealCommentFragment_ViewBinding implements Unbinder {
  private PostDealCommentFragment target;

  /**
   * These view references exist so unbind can remove the listeners. The cancel button has no
   * fragment field, only this reference.
   */
  private View postButtonView;

  private View addPhotoButtonView;

  private View deletePhotoButtonView;

  private View cancelButtonView;

  public PostDealCommentFragment_ViewBinding(final PostDealCommentFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener, so the same view object is cast, stored
    // and given the listener.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.post_button, "field 'postButton' and method 'onPostClicked'");
    target.postButton = butterknife.internal.Utils.castView(view, R.id.post_button, "field 'postButton'", Button.class);
    postButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed straight to the handler without a castParam step.
        target.onPostClicked(clickedView);
      }
    });
    target.dealCommentEditText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.deal_comment_edit_text, "field 'dealCommentEditText'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.add_photo_button, "field 'addPhotoButton' and method 'onAddPhotoClicked'");
    target.addPhotoButton = butterknife.internal.Utils.castView(view, R.id.add_photo_button, "field 'addPhotoButton'", Button.class);
    addPhotoButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddPhotoClicked(clickedView);
      }
    });
    target.photoImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.photo_image_view, "field 'photoImageView'", SimpleDraweeView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.delete_photo_button, "field 'deletePhotoButton' and method 'onDeletePhoto'");
    target.deletePhotoButton = butterknife.internal.Utils.castView(view, R.id.delete_photo_button, "field 'deletePhotoButton'", ImageButton.class);
    deletePhotoButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeletePhoto(clickedView);
      }
    });
    // The cancel button gets a listener but no field on the fragment.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancel'");
    cancelButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PostDealCommentFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postButton = null;
    target.dealCommentEditText = null;
    target.addPhotoButton = null;
    target.photoImageView = null;
    target.deletePhotoButton = null;

    // These are cleared without null checks because the constructor threw if any of them was
    // missing.
    postButtonView.setOnClickListener(null);
    postButtonView = null;
    addPhotoButtonView.setOnClickListener(null);
    addPhotoButtonView = null;
    deletePhotoButtonView.setOnClickListener(null);
    deletePhotoButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
