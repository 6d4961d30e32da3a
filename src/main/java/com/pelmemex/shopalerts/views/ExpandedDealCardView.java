/*
 * Shows one deal as a card. The layout holds a deal view above a footer, setDeal hands the same
 * deal to both, and a tap on the deal view opens that deal's own screen.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;

import java.util.HashMap;

public class ExpandedDealCardView extends LinearLayout implements ContentFragment.ContentView {

    @InjectView(R.id.expandedDealView) public ExpandedDealView dealView;
    @InjectView(R.id.vSeparator) public View vSeparator;
    @InjectView(R.id.dealFooterView) public DealFooterView dealFooterView;

    public ExpandedDealCardView(Context context) {
        super(context);

        inflate(context, R.layout.expanded_deal_card_view, this);
        ButterKnife.inject(this, this);
    }

    @Override
    public void setItem(Object deal) {
        setDeal((SAPI.Deal) deal);
    }

    public void setDeal(final SAPI.Deal deal) {
        // A null deal keeps the previous contents and click handler.
        if(deal == null)
            return;

        dealView.setItem(deal);
        dealFooterView.setItem(deal);

        // The listener is replaced on each setDeal and captures that deal. It logs DEAL_CLICKED
        // with view_source retailer_view, then starts DealActivity with the deal as extra_deal.
        dealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("view_source", "retailer_view");
                Analytics.logActivityForDeal(deal, Analytics.DealActivityType.DEAL_CLICKED, extras);
                getContext().startActivity(new Intent(getContext(), DealActivity.class).putExtra("extra_deal", deal));
            }
        });
    }
}
