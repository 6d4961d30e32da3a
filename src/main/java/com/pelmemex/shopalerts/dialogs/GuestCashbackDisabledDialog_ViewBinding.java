/*
 * Binds GuestCashbackDisabledDialog's message view, wires btnSecondary to noThanksClicked and
 * btnPrimary to signUpClicked, and stores both button views. unbind removes those listeners, drops
 * every reference and works only once.
 */
package com.pelmemex.shopalerts.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class GuestCashbackDisabledDialog_ViewBinding implements Unbinder {
    private com.pelmemex.shopalerts.dialogs.GuestCashbackDisabledDialog target;

    private View noThanksView;
    private View signUpView;

    public GuestCashbackDisabledDialog_ViewBinding(final com.pelmemex.shopalerts.dialogs.GuestCashbackDisabledDialog target, View source) {
        this.target = target;

        // The lookup throws, naming the quoted field, if the id is missing or the view is not a
        // CustomFontTextView.
        target.tvGuestCashbackDisabledMsg = Utils.findRequiredViewAsType(source, R.id.tvGuestCashbackDisabledMsg, "field 'tvGuestCashbackDisabledMsg'", CustomFontTextView.class);
        // The button views are kept in fields so that unbind can remove their listeners later.
        noThanksView = Utils.findRequiredView(source, R.id.btnSecondary, "method 'noThanksClicked'");
        // DebouncingOnClickListener drops further clicks until the next main-thread frame, so a
        // quick double tap calls the handler once.
        noThanksView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.noThanksClicked();
            }
        });
        signUpView = Utils.findRequiredView(source, R.id.btnPrimary, "method 'signUpClicked'");
        signUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.signUpClicked();
            }
        });
    }

    @Override
    public void unbind() {
        com.pelmemex.shopalerts.dialogs.GuestCashbackDisabledDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvGuestCashbackDisabledMsg = null;

        // Clearing the listeners stops a later click from calling into a dialog whose fields have
        // been nulled.
        noThanksView.setOnClickListener(null);
        noThanksView = null;
        signUpView.setOnClickListener(null);
        signUpView = null;
    }
}
