/*
 * Connects CashBackTextRowView's text and chevron fields to their views by id, and clears them
 * again on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackTextRowView_ViewBinding implements Unbinder {
    private CashBackTextRowView target;

    /**
     * Each lookup throws an exception naming the field if the view is missing or of the wrong
     * type, so a layout lacking either id fails at bind time rather than later.
     */
    public CashBackTextRowView_ViewBinding(CashBackTextRowView target, View source) {
        this.target = target;

        target.tvCashBackTextRow = Utils.findRequiredViewAsType(source, R.id.tvCashBackTextRow, "field 'tvCashBackTextRow'", CustomFontTextView.class);
        target.ivCashBackTextRowChevron = Utils.findRequiredViewAsType(source, R.id.ivCashBackTextRowChevron, "field 'ivCashBackTextRowChevron'", ImageView.class);
    }

    @Override
    public void unbind() {
        CashBackTextRowView target = this.target;
        // A second unbind throws, since target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvCashBackTextRow = null;
        target.ivCashBackTextRowChevron = null;

        this.target = null;
    }
}
