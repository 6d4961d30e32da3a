/*
 * Binding for CashBackRetailerView. It finds the logo view and the two cash-back text views by id,
 * checking the type of each, and unbind nulls them all once.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackRetailerView_ViewBinding implements Unbinder {
    private CashBackRetailerView target;

    public CashBackRetailerView_ViewBinding(CashBackRetailerView target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from source or the view has another type, so a
        // layout lacking any of the three fails at bind time.
        target.retailerLogo = Utils.findRequiredViewAsType(source, R.id.retailerLogo, "field 'retailerLogo'", RetailerLogoView.class);
        target.tvCashBackNowText = Utils.findRequiredViewAsType(source, R.id.tvCashBackNowText, "field 'tvCashBackNowText'", CustomFontTextView.class);
        target.tvCashBackWasText = Utils.findRequiredViewAsType(source, R.id.tvCashBackWasText, "field 'tvCashBackWasText'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        CashBackRetailerView target = this.target;
        // target is set to null below, so this guard rejects a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.retailerLogo = null;
        target.tvCashBackNowText = null;
        target.tvCashBackWasText = null;
    }
}
