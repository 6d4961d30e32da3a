/*
 * A row that shows cash-back balance figures. setItem casts its item to BalanceData, formats the
 * paid, pending and total amounts with Utils.formatCurrency, and shows the next payment date as
 * given. The item is kept in balanceData so that a tap on the rlCashBackBalance view can run its
 * action through ActionDispatcher; that tap handler is wired by the generated binding class, not
 * here.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;

public class CashBackBalanceRowView extends LinearLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.tvPaid)
    CustomFontTextView tvPaid;

    @BindView(R.id.tvPendingBalance)
    CustomFontTextView tvPendingBalance;

    @BindView(R.id.tvTotal)
    CustomFontTextView tvTotal;

    @BindView(R.id.tvNextPaymentDate)
    CustomFontTextView tvNextPaymentDate;

    /**
     * Must be set by setItem before any tap, since onCashBackBalance reads its action.
     */
    BalanceData balanceData;

    public CashBackBalanceRowView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_balance_row_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setItem(Object item) {
        setCashBackBalance((BalanceData) item);
    }

    private void setCashBackBalance(BalanceData item) {
        balanceData = item;
        // Missing amounts are shown as zero, so a null value never reaches formatCurrency.
        long paid = item.paid != null ? item.paid : 0;
        long pendingBalance = item.pendingBalance != null ? item.pendingBalance : 0;
        long total = item.total != null ? item.total : 0;

        tvPaid.setText(Utils.formatCurrency(paid));
        tvPendingBalance.setText(Utils.formatCurrency(pendingBalance));
        tvTotal.setText(Utils.formatCurrency(total));
        // Unlike the amounts, the date text is passed through without a default.
        tvNextPaymentDate.setText(item.nextPaymentDate);
    }

    @OnClick(R.id.rlCashBackBalance)
    void onCashBackBalance(View view) {
        // Reached through the binding's click listener; the view's context must be an Activity for
        // the cast.
        ActionDispatcher.from((Activity) getContext()).run(balanceData.action);
    }

    /**
     * Holds the values for one balance row. The amounts are boxed Longs, so a missing value can be
     * null and is then shown as zero.
     */
    public static class BalanceData {
        private SAPI.Action action;
        private Long pendingBalance;
        private Long paid;
        private Long total;
        private String nextPaymentDate;

        public BalanceData(SAPI.Action action, Long pendingBalance, Long paid, Long total, String nextPaymentDate) {
            this.action = action;
            this.pendingBalance = pendingBalance;
            this.paid = paid;
            this.total = total;
            this.nextPaymentDate = nextPaymentDate;
        }
    }
}
