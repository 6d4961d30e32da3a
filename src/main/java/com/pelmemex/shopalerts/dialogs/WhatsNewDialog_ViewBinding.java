/*
 * Binds WhatsNewDialog's pager, page indicator and button fields from a source view and sends
 * button clicks to next. unbind reverses this and may be called only once.
 */
package com.pelmemex.shopalerts.dialogs;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CirclePageIndicator;
import com.pelmemex.shopalerts.views.CustomFontButton;

public class WhatsNewDialog_ViewBinding implements Unbinder {
    private com.pelmemex.shopalerts.dialogs.WhatsNewDialog target;

    private View nextView;

    public WhatsNewDialog_ViewBinding(final com.pelmemex.shopalerts.dialogs.WhatsNewDialog target, View source) {
        this.target = target;

        target.vpIntro = Utils.findRequiredViewAsType(source, R.id.vpWhatsNew, "field 'vpIntro'", ViewPager.class);
        target.cpiIntro = Utils.findRequiredViewAsType(source, R.id.cpiWhatsNew, "field 'cpiIntro'", CirclePageIndicator.class);
        // One lookup serves both the button field and the click handler; castView then checks that
        // the view is a CustomFontButton.
        nextView = Utils.findRequiredView(source, R.id.btnWhatsNew, "field 'btnCBIntro' and method 'next'");
        target.btnCBIntro = Utils.castView(nextView, R.id.btnWhatsNew, "field 'btnCBIntro'", CustomFontButton.class);
        // The clicked view is passed on as next's argument; debouncing means a quick double tap
        // advances only one page.
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.next(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        com.pelmemex.shopalerts.dialogs.WhatsNewDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vpIntro = null;
        target.cpiIntro = null;
        target.btnCBIntro = null;

        // Removing the listener keeps a late click from reaching a dialog whose fields are already
        // null.
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
