/*
 * Binds CashBackImageRowView's SimpleDraweeView field by id and clears it in unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CashBackImageRowView_ViewBinding implements Unbinder {
    private CashBackImageRowView target;

    public CashBackImageRowView_ViewBinding(CashBackImageRowView target, View source) {
        this.target = target;

        // Fails at binding time if the view with this id is absent or has another type.
        target.ivCashBackImageRow = Utils.findRequiredViewAsType(source, R.id.ivCashBackImageRow, "field 'ivCashBackImageRow'", SimpleDraweeView.class);
    }

    @Override
    public void unbind() {
        CashBackImageRowView target = this.target;
        // Guards against unbinding twice: target is nulled below, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCashBackImageRow = null;
    }
}
