package com.pelmemex.shopalerts.helpers;

import android.widget.AbsListView;

/**
 * Scroll listener for lists that load page by page: when the user scrolls to within a few items
 * of the end, onLoadMore asks for the next page. No further page is asked for until the list has
 * grown from the previous request.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	/**
	 * Five items of slack: a page is asked for once the last visible item is within five of the
	 * end.
	 */
	private static final int VISIBLE_THRESHOLD = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	// The list's owner starts the first load itself, so the listener begins by waiting for it.
	private boolean loading = true;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			// The list was emptied or replaced: start counting again.
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			// An emptied list waits for the first page, which its owner loads. A list that shrank
			// but is not empty may ask for more at once.
			loading = (totalItemCount == 0);
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: 20 items with 8 visible from item 10 gives 10 + 8 + 5 = 23 >= 20, so the next
		// page is asked for.
		if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
