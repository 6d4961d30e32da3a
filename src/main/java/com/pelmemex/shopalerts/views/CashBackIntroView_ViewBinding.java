/*
 * Binds CashBackIntroView's text field by its layout id and nulls it on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackIntroView_ViewBinding implements Unbinder {
    private CashBackIntroView target;

    public CashBackIntroView_ViewBinding(CashBackIntroView target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a CustomFontTextView.
        target.tvCashBackIntro = Utils.findRequiredViewAsType(source, R.id.tvCashBackIntro, "field 'tvCashBackIntro'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        CashBackIntroView target = this.target;
        // target is nulled just below, so a second call is rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCashBackIntro = null;
    }
}
