/*
 * Fills the bound likes and share views from a deal and attaches their click handlers. Both
 * handlers capture the deal, so each setDeal call replaces them with handlers bound to the new
 * deal.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import android.widget.Toast;

import java.util.HashMap;

// This view shows the like button and the share button for the deal.
public class DealFooterView extends RelativeLayout {

	@InjectView(R.id.tvNumberLikes)
	public CustomFontTextView tvNumberLikes;

	@InjectView(R.id.tvShare)
	public CustomFontTextView tvShare;

	public DealFooterView(Context context) {
		super(context);
		init(context);
	}

	public DealFooterView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public DealFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called by every constructor. The layout must be inflated before inject so that the bound ids
	 * exist among the children.
	 */
	public void init(Context context) {
		inflate(context, R.layout.expanded_deal_footer_view, this);
		ButterKnife.inject(this, this);
	}

	/**
	 * The item must be a SAPI.Deal or null.
	 */
	public void setItem(Object item) {
		setDeal((SAPI.Deal) item);
	}

	public void setDeal(final SAPI.Deal deal) {
		// A null deal leaves the earlier text and handlers in place.
		if(deal == null)
			return;

		tvNumberLikes.setText(Utils.formattedCount(deal.numLikes));
		tvNumberLikes.setActivated(deal.likedByCurrentUser);
		tvNumberLikes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a circular that already has saved pages, a tap only shows a toast and leaves
				// the like state untouched.
				if (deal.isCircular && deal.likedPages != null && deal.likedPages.size() > 0) {
					Toast.makeText(getContext(), "To remove saved pages,\nview weekly ad", Toast.LENGTH_SHORT).show();
				}
				else {
					// SharedData stores the flag and moves numLikes of this same deal (the rows'
					// deals are SharedData's), so the redisplayed count follows.
					deal.likedByCurrentUser = !deal.likedByCurrentUser;
					SharedData.getInstance().setDealLikeStatus(deal.dealId, deal.likedByCurrentUser);

					Toast.makeText(getContext(), deal.likedByCurrentUser ? "Deal saved" : "Deal unsaved", Toast.LENGTH_SHORT).show();
					// The activated state and the count are refreshed from the deal after the
					// toggle, so the view matches what SharedData now holds.
					tvNumberLikes.setActivated(deal.likedByCurrentUser);
					tvNumberLikes.setText(Utils.formattedCount(deal.numLikes));
				}
			}
		});

		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs SHARE_CLICKED with view_source retailer_view before handing off to the
				// intent from ShareIntent.get.
				HashMap<String, Object> extras = new HashMap<String, Object>();
				extras.put("view_source", "retailer_view");
				Analytics.logActivityForDeal(deal, Analytics.DealActivityType.SHARE_CLICKED, extras);
				getContext().startActivity(ShareIntent.get(deal));
			}
		});
	}
}
