/*
 * Binds the single description TextView of a DealDescriptionView by id. inject fails through
 * ButterKnife if the id is absent, and reset clears the field.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealDescriptionView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DealDescriptionView target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.deal_description_text_view, "field 'descriptionTextView'");
        target.descriptionTextView = (TextView) view;
    }

    public static void reset(DealDescriptionView target) {
        target.descriptionTextView = null;
    }
}
