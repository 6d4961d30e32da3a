/*
 * Binding for CashBackOnboardingView. It looks up the title, text and two image views, then both
 * buttons, which are stored as typed fields and given debounced click listeners that call next and
 * previous. The raw button views are kept so unbind can remove those listeners after clearing
 * every field; unbind may run only once.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackOnboardingView_ViewBinding implements Unbinder {
  private CashBackOnboardingView target;

  /**
   * Kept only so unbind can detach the primary button's listener.
   */
  private View primaryButtonView;

  /**
   * Kept only so unbind can detach the secondary button's listener.
   */
  private View secondaryButtonView;

  public CashBackOnboardingView_ViewBinding(CashBackOnboardingView target, View source) {
    this.target = target;

    target.tvCashBackOnboardingTitle = Utils.findRequiredViewAsType(source, R.id.tvCashBackOnboardingTitle, "field 'tvCashBackOnboardingTitle'", CustomFontTextView.class);
    target.tvCashBackOnboardingText = Utils.findRequiredViewAsType(source, R.id.tvCashBackOnboardingText, "field 'tvCashBackOnboardingText'", CustomFontTextView.class);
    target.ivOnboarding = Utils.findRequiredViewAsType(source, R.id.ivOnboarding, "field 'ivOnboarding'", ImageView.class);
    target.ivNewTriangle = Utils.findRequiredViewAsType(source, R.id.ivNewTriangle, "field 'ivNewTriangle'", ImageView.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.btnPrimary, "field 'btnPrimary' and method 'next'");
    // castView throws if the view found is not a Button.
    target.btnPrimary = Utils.castView(view, R.id.btnPrimary, "field 'btnPrimary'", Button.class);
    primaryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecondary, "field 'btnSecondary' and method 'previous'");
    target.btnSecondary = Utils.castView(view, R.id.btnSecondary, "field 'btnSecondary'", Button.class);
    secondaryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previous(v);
      }
    });
  }

  @Override
  public void unbind() {
    CashBackOnboardingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a second call hits the guard above.
    this.target = null;

    target.tvCashBackOnboardingTitle = null;
    target.tvCashBackOnboardingText = null;
    target.ivOnboarding = null;
    target.ivNewTriangle = null;
    target.btnPrimary = null;
    target.btnSecondary = null;

    // Removing the listeners drops their references to target.
    primaryButtonView.setOnClickListener(null);
    primaryButtonView = null;
    secondaryButtonView.setOnClickListener(null);
    secondaryButtonView = null;
  }
}
