/*
 * A list row that shows a cash-back activity preview. setItem casts its item to
 * SAPI.CashBackPreviewItem, joins the item's lines into one block of text and makes the whole row
 * run the item's action when tapped.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;

public class CashBackActivityPreviewView extends FrameLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.tvCashBackActivityPreview)
    CustomFontTextView tvCashBackActivityPreview;

    /**
     * Kept so the click listener reads the item bound most recently, since setPreview replaces
     * both this field and the listener on each call.
     */
    private SAPI.CashBackPreviewItem previewItem;

    public CashBackActivityPreviewView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_activity_preview_view, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setItem(Object item) {
        setPreview((SAPI.CashBackPreviewItem) item);
    }

    private void setPreview(SAPI.CashBackPreviewItem previewItem) {
        this.previewItem = previewItem;
        StringBuilder activityText = new StringBuilder();
        // A newline goes only between lines, so ["a","b"] gives "a\nb" with no trailing break, and
        // an empty list leaves the text empty.
        for (int i = 0; i < previewItem.lines.size(); i++) {
            activityText.append(previewItem.lines.get(i));
            if (i != previewItem.lines.size() - 1) {
                activityText.append("\n");
            }
        }
        tvCashBackActivityPreview.setText(activityText);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() must be an Activity here, or the cast throws ClassCastException.
                ActionDispatcher.from((Activity) getContext()).run(CashBackActivityPreviewView.this.previewItem.action);
            }
        });
    }
}
