/*
 * Connects CircularHeaderView's image, expiry and page-count fields to views by id, and clears
 * them on unbind. The binding holds a reference to the view until then.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CircularHeaderView_ViewBinding implements Unbinder {
    private CircularHeaderView target;

    /**
     * A lookup fails at bind time, naming the field, if an id is missing or its view has another
     * type. ivCircularHeader must be a SimpleDraweeView.
     */
    public CircularHeaderView_ViewBinding(CircularHeaderView target, View source) {
        this.target = target;

        target.ivCircularHeader = Utils.findRequiredViewAsType(source, R.id.ivCircularHeader, "field 'ivCircularHeader'", SimpleDraweeView.class);
        target.tvExpiryText = Utils.findRequiredViewAsType(source, R.id.tvExpiryText, "field 'tvExpiryText'", CustomFontTextView.class);
        target.tvPageCount = Utils.findRequiredViewAsType(source, R.id.tvPageCount, "field 'tvPageCount'", CustomFontTextView.class);
    }

    @Override
    public void unbind() {
        CircularHeaderView target = this.target;
        // A second unbind throws, because the first call nulls the target reference last.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivCircularHeader = null;
        target.tvExpiryText = null;
        target.tvPageCount = null;

        this.target = null;
    }
}
