/*
 * ButterKnife view binding for SignUpFragment: the constructor finds the four views in the
 * inflated source by id and assigns them to the fragment's fields, and unbind sets those fields
 * back to null. findRequiredViewAsType throws when a view is missing or has another type, so the
 * layout has to contain all four ids.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    this.target = target;

    target.mIlEmail = Utils.findRequiredViewAsType(source, R.id.ilEmail, "field 'mIlEmail'", TextInputLayout.class);
    target.mIlPassword = Utils.findRequiredViewAsType(source, R.id.ilPassword, "field 'mIlPassword'", TextInputLayout.class);
    target.mSignUpBtn = Utils.findRequiredViewAsType(source, R.id.btnSignUp, "field 'mSignUpBtn'", Button.class);
    target.mtvTerms = Utils.findRequiredViewAsType(source, R.id.tvTerms, "field 'mtvTerms'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIlEmail = null;
    target.mIlPassword = null;
    target.mSignUpBtn = null;
    target.mtvTerms = null;
  }
}
