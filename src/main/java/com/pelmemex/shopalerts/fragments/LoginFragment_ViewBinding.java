/*
 * Finds the four views LoginFragment uses in an inflated layout and assigns them to its fields;
 * unbind clears those fields again.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout lacking
    // any of these views fails at bind time rather than later.
    target.mIlEmail = Utils.findRequiredViewAsType(source, R.id.ilEmail, "field 'mIlEmail'", TextInputLayout.class);
    target.mIlPassword = Utils.findRequiredViewAsType(source, R.id.ilPassword, "field 'mIlPassword'", TextInputLayout.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'mLoginBtn'", Button.class);
    target.tvPasswordReset = Utils.findRequiredViewAsType(source, R.id.tvPasswordReset, "field 'tvPasswordReset'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIlEmail = null;
    target.mIlPassword = null;
    target.mLoginBtn = null;
    target.tvPasswordReset = null;
  }
}
