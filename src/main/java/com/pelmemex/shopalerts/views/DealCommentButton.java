/*
 * An inline row with a single button that opens the post-comment screen for its deal. The layout
 * is inflated into this view, and ButterKnife binds addCommentButton before the click listener is
 * attached. A tap does nothing until setItem or setDeal provides a deal. It then logs an analytics
 * event marked inline and starts PostDealCommentActivity for a result under DealFragment's request
 * code.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.PostDealCommentActivity;
import com.pelmemex.shopalerts.fragments.DealFragment;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;

import java.util.HashMap;

public class DealCommentButton extends LinearLayout implements ContentFragment.ContentView {

    /**
     * Not private, so the injector can assign it.
     */
    @InjectView(R.id.deal_comment_button) public Button addCommentButton;

    private SAPI.Deal deal;

    public DealCommentButton(final Context context) {
        super(context);

        inflate(context, R.layout.deal_comment_button, this);
        // Must follow inflate, since binding looks the button up among the inflated children.
        ButterKnife.inject(this, this);

        addCommentButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deal != null) {
                    HashMap<String, Object> extras = new HashMap<String, Object>();
                    extras.put("position", "inline");
                    Analytics.logActivityForDeal(deal, Analytics.DealActivityType.POST_DEAL_COMMENT_CLICKED, extras);

                    Intent intent = new Intent(getContext(), PostDealCommentActivity.class);
                    intent.putExtra("extra_deal", deal);

                    ((Activity) getContext()).startActivityForResult(intent, DealFragment.REQUEST_CODE_POST_COMMENT);
                }
            }
        });
    }

    @Override
    public void setItem(Object item) {
        // Items must be SAPI.Deal, or the cast throws ClassCastException; null just clears the
        // deal.
        setDeal((SAPI.Deal) item);
    }

    public void setDeal(SAPI.Deal deal)
    {
        this.deal = deal;
    }
}
