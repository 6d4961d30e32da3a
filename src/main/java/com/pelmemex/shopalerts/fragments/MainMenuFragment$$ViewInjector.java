package com.pelmemex.shopalerts.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

/**
 * Binds the menu's views by resource id and routes their clicks to the fragment's handlers;
 * findRequiredView fails if an id is missing from the layout.
 */
public class MainMenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pelmemex.shopalerts.fragments.MainMenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvEmail, "field 'tvEmail' and method 'handleEmailSelection'");
    target.tvEmail = (CustomFontTextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          // The cast holds only while this view in the layout is a CustomFontTextView.
          target.handleEmailSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvRateUs, "field 'tvRateUs' and method 'handleRateUsSelection'");
    target.tvRateUs = (CustomFontTextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.handleRateUsSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
    // These entries have only a click handler, so no field is set for them.
    view = finder.findRequiredView(source, R.id.tvFavoriteStores, "method 'handleFavoriteStoresSelection'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.handleFavoriteStoresSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvNotifications, "method 'handleNotificationsSelection'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.handleNotificationsSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvContactUs, "method 'handleContactUsSelection'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.handleContactUsSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvSendToFriends, "method 'handleSendToFriendsSelection'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.handleSendToFriendsSelection((com.pelmemex.shopalerts.views.CustomFontTextView) p0);
        }
      });
  }

  /**
   * Only the two injected fields are cleared; the click listeners stay on the views.
   */
  public static void reset(com.pelmemex.shopalerts.fragments.MainMenuFragment target) {
    target.tvEmail = null;
    target.tvRateUs = null;
  }
}
