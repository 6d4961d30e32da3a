/*
 * Binding for CashBackBalanceRowView. The constructor looks up the four amount and date text views
 * by id and wires a debounced click on rlCashBackBalance to onCashBackBalance. It keeps that
 * clicked view so unbind can detach the listener; unbind clears every assigned field and may run
 * only once.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackBalanceRowView_ViewBinding implements Unbinder {
    private CashBackBalanceRowView target;

    /**
     * Held only so unbind can remove the click listener set on it.
     */
    private View balanceRowView;

    public CashBackBalanceRowView_ViewBinding(CashBackBalanceRowView target, View source) {
        this.target = target;

        target.tvPaid = Utils.findRequiredViewAsType(source, R.id.tvPaid, "field 'tvPaid'", CustomFontTextView.class);
        target.tvPendingBalance = Utils.findRequiredViewAsType(source, R.id.tvPendingBalance, "field 'tvPendingBalance'", CustomFontTextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", CustomFontTextView.class);
        target.tvNextPaymentDate = Utils.findRequiredViewAsType(source, R.id.tvNextPaymentDate, "field 'tvNextPaymentDate'", CustomFontTextView.class);
        View view;
        // A missing rlCashBackBalance view throws here, and the description names the handler
        // method for the error.
        view = Utils.findRequiredView(source, R.id.rlCashBackBalance, "method 'onCashBackBalance'");
        balanceRowView = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous one
        // has been handled, so a quick double tap runs the action once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCashBackBalance(v);
            }
        });
    }

    @Override
    public void unbind() {
        CashBackBalanceRowView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPaid = null;
        target.tvPendingBalance = null;
        target.tvTotal = null;
        target.tvNextPaymentDate = null;

        // Detaching the listener drops its reference to target, so the row view can no longer call
        // back into the unbound view.
        balanceRowView.setOnClickListener(null);
        balanceRowView = null;
    }
}
