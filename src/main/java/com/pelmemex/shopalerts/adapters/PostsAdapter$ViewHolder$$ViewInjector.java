/*
 * Binds each of the twelve view fields of PostsAdapter.ViewHolder to the child view with the
 * matching id, and can clear them again. inject asks ButterKnife's Finder for each required view
 * in source, casts it to the field's type and stores it. reset sets the same twelve fields to
 * null. The ViewHolder constructor reaches inject through ButterKnife.inject.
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

public class PostsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PostsAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and its message uses the quoted field
    // description. Because one holder type serves both the photo and the text card layouts, each
    // of those layouts must contain all twelve ids.
    view = finder.findRequiredView(source, R.id.rlPostCardContainer, "field 'rlPostCardContainer'");
    target.rlPostCardContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tvNumberLikes, "field 'tvNumberLikes'");
    target.tvNumberLikes = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvNumberComments, "field 'tvNumberComments'");
    target.tvNumberComments = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvText, "field 'tvText'");
    target.tvText = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvPostAge, "field 'tvPostAge'");
    target.tvPostAge = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivRetailerPhoto, "field 'ivRetailerPhoto'");
    // The view declared under this id must be a RetailerLogoView, or the cast throws.
    target.ivRetailerPhoto = (RetailerLogoView) view;
    view = finder.findRequiredView(source, R.id.ivPostPhoto, "field 'ivPostPhoto'");
    target.ivPostPhoto = (AspectRatioImageView) view;
    // The id rlLike is bound to the field rlLikes. The description names the field so that an
    // error points at it.
    view = finder.findRequiredView(source, R.id.rlLike, "field 'rlLikes'");
    target.rlLikes = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.btnLike, "field 'btnLike'");
    target.btnLike = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btnComment, "field 'btnComment'");
    target.btnComment = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.btnMore = (ImageView) view;
  }

  /**
   * After reset, any later use of these holder fields would hit null references.
   */
  public static void reset(PostsAdapter.ViewHolder target) {
    target.rlPostCardContainer = null;
    target.tvNumberLikes = null;
    target.tvNumberComments = null;
    target.tvText = null;
    target.tvUserName = null;
    target.tvPostAge = null;
    target.ivRetailerPhoto = null;
    target.ivPostPhoto = null;
    target.rlLikes = null;
    target.btnLike = null;
    target.btnComment = null;
    target.btnMore = null;
  }
}
