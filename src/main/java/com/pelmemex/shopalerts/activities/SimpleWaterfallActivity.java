package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.DealsWaterfallFragment;

import java.util.ArrayList;

/**
 * A deals waterfall for the deal ids in EXTRA_DEAL_IDS, titled with EXTRA_TITLE.
 */
public class SimpleWaterfallActivity extends BaseActivity {
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_DEAL_IDS = "extra_deal_ids";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		final ArrayList<Long> dealIds = new ArrayList<Long>();
		// A missing extra leaves the list empty rather than null. For example, {4, 9} becomes [4,
		// 9], boxed and in order.
		long[] ids = getIntent().getLongArrayExtra(EXTRA_DEAL_IDS);
		if (ids != null) {
			for (long id : ids) {
				dealIds.add(id);
			}
		}

		setContentView(R.layout.activity_deal);

		// Added only on first creation; on recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container, DealsWaterfallFragment.newInstanceFromDealIds(dealIds))
			.commit();
		}

		showUpButton();
	}
}
