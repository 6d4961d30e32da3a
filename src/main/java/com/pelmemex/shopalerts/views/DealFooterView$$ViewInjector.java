/*
 * Binds the likes and share text views of a DealFooterView by id, failing through ButterKnife when
 * either id is absent. reset nulls both fields.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealFooterView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DealFooterView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvNumberLikes, "field 'tvNumberLikes'");
        target.tvNumberLikes = (CustomFontTextView) view;
        view = finder.findRequiredView(source, R.id.tvShare, "field 'tvShare'");
        target.tvShare = (CustomFontTextView) view;
    }

    public static void reset(DealFooterView target) {
        target.tvNumberLikes = null;
        target.tvShare = null;
    }
}
