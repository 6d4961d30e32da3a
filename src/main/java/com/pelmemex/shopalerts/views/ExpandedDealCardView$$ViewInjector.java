/*
 * Binds the three children of an ExpandedDealCardView by id: the deal view, a separator kept as a
 * plain View, and the footer. Each lookup is required, so a missing id fails at inject. reset
 * nulls all three fields.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class ExpandedDealCardView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final ExpandedDealCardView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.expandedDealView, "field 'dealView'");
        target.dealView = (ExpandedDealView) view;
        view = finder.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
        target.vSeparator = view;
        view = finder.findRequiredView(source, R.id.dealFooterView, "field 'dealFooterView'");
        target.dealFooterView = (DealFooterView) view;
    }

    public static void reset(ExpandedDealCardView target) {
        target.dealView = null;
        target.vSeparator = null;
        target.dealFooterView = null;
    }
}
