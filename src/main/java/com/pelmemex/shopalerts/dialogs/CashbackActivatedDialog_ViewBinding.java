/*
 * Connects CashbackActivatedDialog's four view fields to views inside a given source view, and
 * clears them again. The constructor does the lookups; unbind undoes them and may be called only
 * once.
 */
package com.pelmemex.shopalerts.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashbackActivatedDialog_ViewBinding implements Unbinder {
    private com.pelmemex.shopalerts.dialogs.CashbackActivatedDialog target;

    public CashbackActivatedDialog_ViewBinding(com.pelmemex.shopalerts.dialogs.CashbackActivatedDialog target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is absent or the view is not the
        // requested type, so the layout must contain all four views.
        target.tvRetailerWebsiteLoading = Utils.findRequiredViewAsType(source, R.id.tvRetailerWebsiteLoading, "field 'tvRetailerWebsiteLoading'", TextView.class);
        target.tvCashbackPercentage = Utils.findRequiredViewAsType(source, R.id.tvCashbackPercentage, "field 'tvCashbackPercentage'", TextView.class);
        target.vgCashbackPercentage = Utils.findRequiredViewAsType(source, R.id.vgCashbackPercentage, "field 'vgCashbackPercentage'", ViewGroup.class);
        target.tvActivated = Utils.findRequiredViewAsType(source, R.id.tvActivated, "field 'tvActivated'", TextView.class);
    }

    @Override
    public void unbind() {
        com.pelmemex.shopalerts.dialogs.CashbackActivatedDialog target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the dialog's references to the views.
        target.tvRetailerWebsiteLoading = null;
        target.tvCashbackPercentage = null;
        target.vgCashbackPercentage = null;
        target.tvActivated = null;
    }
}
