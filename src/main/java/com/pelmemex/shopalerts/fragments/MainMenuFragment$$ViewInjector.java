/*
 * Binds MainMenuFragment's menu views. For each of six ids it looks up a required view, stores
 * tvEmail and tvRateUs into the fragment's fields, and attaches a click listener that calls the
 * matching handler. ButterKnife.inject in the fragment's onCreateView runs inject, and
 * ButterKnife.reset in onDestroyView runs reset.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class MainMenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainMenuFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the text names the field and
    // method that needed the view, for the error message.
    view = finder.findRequiredView(source, R.id.tvEmail, "field 'tvEmail' and method 'handleEmailSelection'");
    target.tvEmail = (CustomFontTextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          // The clicked view is cast to CustomFontTextView, so each bound id must be that type in
          // the layout, or the click throws ClassCastException.
          target.handleEmailSelection((CustomFontTextView) clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tvRateUs, "field 'tvRateUs' and method 'handleRateUsSelection'");
    target.tvRateUs = (CustomFontTextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          target.handleRateUsSelection((CustomFontTextView) clickedView);
        }
      });
    // These four ids only get a listener; no field keeps a reference to them.
    view = finder.findRequiredView(source, R.id.tvFavoriteStores, "method 'handleFavoriteStoresSelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          target.handleFavoriteStoresSelection((CustomFontTextView) clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tvNotifications, "method 'handleNotificationsSelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          target.handleNotificationsSelection((CustomFontTextView) clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tvContactUs, "method 'handleContactUsSelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          target.handleContactUsSelection((CustomFontTextView) clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tvSendToFriends, "method 'handleSendToFriendsSelection'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          target.handleSendToFriendsSelection((CustomFontTextView) clickedView);
        }
      });
  }

  /**
   * Clears only the two fields set in inject; the listeners stay on the views, which are dropped
   * along with the fragment's view.
   */
  public static void reset(MainMenuFragment target) {
    target.tvEmail = null;
    target.tvRateUs = null;
  }
}
