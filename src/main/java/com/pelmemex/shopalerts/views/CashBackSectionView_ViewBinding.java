/*
 * Binds CashBackSectionView's title field by its layout id and nulls it on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CashBackSectionView_ViewBinding implements Unbinder {
    private CashBackSectionView target;

    public CashBackSectionView_ViewBinding(CashBackSectionView target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a CustomFontTextView.
        target.tvSectionTitle = Utils.findRequiredViewAsType(source, R.id.tvSectionTitle, "field 'tvSectionTitle'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        CashBackSectionView target = this.target;
        // Because target is cleared below, this guard makes a second unbind fail.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSectionTitle = null;
    }
}
