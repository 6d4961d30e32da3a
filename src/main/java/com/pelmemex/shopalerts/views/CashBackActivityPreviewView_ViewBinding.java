/*
 * Connects CashBackActivityPreviewView's text field to the view with the matching id in source,
 * and clears it again in unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackActivityPreviewView_ViewBinding implements Unbinder {
    private CashBackActivityPreviewView target;

    public CashBackActivityPreviewView_ViewBinding(CashBackActivityPreviewView target, View source) {
        this.target = target;

        // Throws if the id is absent from source or the view found is not a CustomFontTextView.
        target.tvCashBackActivityPreview = Utils.findRequiredViewAsType(source, R.id.tvCashBackActivityPreview, "field 'tvCashBackActivityPreview'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        CashBackActivityPreviewView target = this.target;
        // A second unbind call fails here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCashBackActivityPreview = null;
    }
}
