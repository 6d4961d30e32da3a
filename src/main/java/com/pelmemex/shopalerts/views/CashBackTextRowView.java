/*
 * Shows one cash-back row as a tappable line. setItem casts the item to a SAPI.CashBackRow, and
 * setRow fills in the text, its color, the chevron's visibility and a click listener. Each call
 * overwrites all four, so a reused row view never keeps the previous row's state. A click hands
 * the row's action to ActionDispatcher.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;

public class CashBackTextRowView extends FrameLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.tvCashBackTextRow)
    CustomFontTextView tvCashBackTextRow;

    @BindView(R.id.ivCashBackTextRowChevron)
    ImageView ivCashBackTextRowChevron;

    /**
     * Inflates the layout into this view first, because binding looks up the text and chevron
     * among the inflated children.
     */
    public CashBackTextRowView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_text_row_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setItem(Object item) {
        // The item must be a SAPI.CashBackRow; any other type throws ClassCastException.
        setRow((SAPI.CashBackRow) item);
    }

    private void setRow(final SAPI.CashBackRow row) {
        // Text is parsed as HTML; null or empty text clears the view instead of leaving the last
        // row's text in place.
        if (!TextUtils.isEmpty(row.text)) {
            tvCashBackTextRow.setText(Html.fromHtml(row.text));
        } else {
            tvCashBackTextRow.setText("");
        }
        if (!TextUtils.isEmpty(row.textColor)) {
            // parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException on
            // one it cannot read. With no color given, the medium-gray default is restored.
            tvCashBackTextRow.setTextColor(Color.parseColor(row.textColor));
        } else {
            tvCashBackTextRow.setTextColor(ContextCompat.getColor(getContext(), R.color.text_medium_gray));
        }
        // The chevron is only shown when the row leads somewhere
        if (row.action != null) {
            ivCashBackTextRowChevron.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the chevron's space, so rows with and without an action lay out the
            // same.
            ivCashBackTextRowChevron.setVisibility(View.INVISIBLE);
        }
        // The listener is set even when action is null, so a click still runs a null action.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity, or this cast fails when the row is
                // clicked.
                ActionDispatcher.from((Activity) getContext()).run(row.action);
            }
        });
    }
}
