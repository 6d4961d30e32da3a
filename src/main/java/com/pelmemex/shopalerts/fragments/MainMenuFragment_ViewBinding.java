/*
 * Connects MainMenuFragment to its inflated layout by assigning view fields and attaching
 * debounced click listeners that call the fragment's handler methods. The sign-up-or-login button
 * and the login button are optional and get a listener only when the layout contains them. The
 * account and cash-back text views are optional fields with no listeners, and every other view is
 * required, so construction throws if any is absent. Each view given a listener is kept in a field
 * so unbind can detach it, and unbind also nulls the fragment's fields, after which the binding
 * cannot be reused.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontButton;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class MainMenuFragment_ViewBinding implements Unbinder {
  private MainMenuFragment target;

  /**
   * Holds each clicked view so unbind can remove its listener. Fields for optional views stay null
   * when the layout lacks them.
   */
  private View signUpOrLoginView;

  private View rateUsView;

  private View instoreCashBackView;

  private View favoriteStoresView;

  private View savedDealsView;

  private View notificationsView;

  private View contactUsView;

  private View sendToFriendsView;

  private View termsView;

  private View loginView;

  public MainMenuFragment_ViewBinding(final MainMenuFragment target, View source) {
    this.target = target;

    // Optional lookups return null instead of throwing when the id is absent, so the fragment must
    // allow these fields to be null.
    target.tvAccountInfo = Utils.findOptionalViewAsType(source, R.id.tvAccountInfo, "field 'tvAccountInfo'", CustomFontTextView.class);
    target.tvCashBackBalance = Utils.findOptionalViewAsType(source, R.id.tvCashBackBalance, "field 'tvCashBackBalance'", CustomFontTextView.class);
    View view;
    // Plain findViewById accepts a layout without this button; castView then leaves
    // btnSignUpOrLogin null.
    view = source.findViewById(R.id.btnSignUpOrLogin);
    target.btnSignUpOrLogin = Utils.castView(view, R.id.btnSignUpOrLogin, "field 'btnSignUpOrLogin'", CustomFontButton.class);
    if (view != null) {
      signUpOrLoginView = view;
      // DebouncingOnClickListener drops rapid repeat taps, so a fast double tap calls
      // signUpOrLogin once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          // castParam casts the clicked view to the type the handler expects and throws if it does
          // not fit.
          target.signUpOrLogin(Utils.castParam(clickedView, "doClick", 0, "signUpOrLogin", 0));
        }
      });
    }
    // The description names both the field and the method, so the exception for a missing view
    // says what needed it.
    view = Utils.findRequiredView(source, R.id.tvRateUs, "field 'tvRateUs' and method 'handleRateUsSelection'");
    target.tvRateUs = Utils.castView(view, R.id.tvRateUs, "field 'tvRateUs'", CustomFontTextView.class);
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleRateUsSelection(Utils.castParam(clickedView, "doClick", 0, "handleRateUsSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvInstoreCashBack, "field 'tvInstoreCashBack' and method 'handleInstoreSelection'");
    target.tvInstoreCashBack = Utils.castView(view, R.id.tvInstoreCashBack, "field 'tvInstoreCashBack'", CustomFontTextView.class);
    instoreCashBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleInstoreSelection(Utils.castParam(clickedView, "doClick", 0, "handleInstoreSelection", 0));
      }
    });
    // This row and the ones after it bind only a listener; the fragment keeps no field for these
    // views.
    view = Utils.findRequiredView(source, R.id.tvFavoriteStores, "method 'handleFavoriteStoresSelection'");
    favoriteStoresView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleFavoriteStoresSelection(Utils.castParam(clickedView, "doClick", 0, "handleFavoriteStoresSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSavedDeals, "method 'handleSavedDealsSelection'");
    savedDealsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleSavedDealsSelection(Utils.castParam(clickedView, "doClick", 0, "handleSavedDealsSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvNotifications, "method 'handleNotificationsSelection'");
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleNotificationsSelection(Utils.castParam(clickedView, "doClick", 0, "handleNotificationsSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvContactUs, "method 'handleContactUsSelection'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleContactUsSelection(Utils.castParam(clickedView, "doClick", 0, "handleContactUsSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSendToFriends, "method 'handleSendToFriendsSelection'");
    sendToFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleSendToFriendsSelection(Utils.castParam(clickedView, "doClick", 0, "handleSendToFriendsSelection", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTerms, "method 'handleTermsSelection'");
    termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleTermsSelection(Utils.castParam(clickedView, "doClick", 0, "handleTermsSelection", 0));
      }
    });
    // Like the sign-up button, the login button is optional, and no fragment field is set for it.
    view = source.findViewById(R.id.btnLogin);
    if (view != null) {
      loginView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.login(Utils.castParam(clickedView, "doClick", 0, "login", 0));
        }
      });
    }
  }

  @Override
  public void unbind() {
    MainMenuFragment target = this.target;
    // Throws on a second call, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccountInfo = null;
    target.tvCashBackBalance = null;
    target.btnSignUpOrLogin = null;
    target.tvRateUs = null;
    target.tvInstoreCashBack = null;

    // Optional views are checked for null. The required ones below are cleared directly, because
    // construction would have thrown without them.
    if (signUpOrLoginView != null) {
      signUpOrLoginView.setOnClickListener(null);
      signUpOrLoginView = null;
    }
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    instoreCashBackView.setOnClickListener(null);
    instoreCashBackView = null;
    favoriteStoresView.setOnClickListener(null);
    favoriteStoresView = null;
    savedDealsView.setOnClickListener(null);
    savedDealsView = null;
    notificationsView.setOnClickListener(null);
    notificationsView = null;
    contactUsView.setOnClickListener(null);
    contactUsView = null;
    sendToFriendsView.setOnClickListener(null);
    sendToFriendsView = null;
    termsView.setOnClickListener(null);
    termsView = null;
    if (loginView != null) {
      loginView.setOnClickListener(null);
      loginView = null;
    }
  }
}
