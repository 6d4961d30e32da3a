/*
 * A button that shows a deal's redeem label. When tapped, it runs the deal's redeem action through
 * ActionDispatcher and then an optional extra listener. setItem expects a RedeemButtonItem that
 * pairs the deal with that listener.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;

public class RedeemButton extends Button implements ContentFragment.ContentView {

    public RedeemButton(Context context) {
        super(context);

        setTextSize(20);
        setTypeface(Fonts.AVENIR_HEAVY);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        setBackgroundResource(R.drawable.redeem_button_states);
        setTextColor(getResources().getColorStateList(R.color.redeem_button_text_color));
    }

    @Override
    public void setItem(Object item) {
        this.setDeal((RedeemButtonItem) item);
    }

    public void setDeal(final RedeemButtonItem item) {
        // A null item or deal returns, leaving the earlier label, enabled state and listener in
        // place.
        if (item == null || item.deal == null) {
            return;
        }

        // The label rules, in priority order, are: explicit button text (enabled), explicit
        // no-button text (disabled), a circular deal (enabled), coupon info type 1 (disabled), and
        // otherwise "VIEW COUPON" (enabled).
        if(!TextUtils.isEmpty(item.deal.redeemButtonText)) {
            setEnabled(true);
            setText(item.deal.redeemButtonText);

        } else if(!TextUtils.isEmpty(item.deal.redeemNoButtonText)) {
            setEnabled(false);
            setText(item.deal.redeemNoButtonText);

        } else if(item.deal.isCircular){
            setEnabled(true);
            setText("View Weekly Ad");

        } else if(item.deal.couponInfoType != null &&
                item.deal.couponInfoType == 1L) {
            setEnabled(false);
            setText("No coupon required.");
        } else {
            setEnabled(true);
            setText("VIEW COUPON");
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens without a redeem action, and the extra listener runs only after
                // the action has been dispatched. The context must be an Activity for the cast to
                // succeed.
                if(item.deal.redeemButtonAction != null) {
                    ActionDispatcher.from((Activity) getContext()).run(item.deal.redeemButtonAction);

                    if(item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            }
        });


    }

    /**
     * Holds the deal and an optional listener; both fields are public and can be replaced after
     * construction.
     */
    public static class RedeemButtonItem {
        public SAPI.Deal deal;
        public OnClickListener listener;

        public RedeemButtonItem(SAPI.Deal deal, OnClickListener listener) {
            this.deal = deal;
            this.listener = listener;
        }
    }
}
