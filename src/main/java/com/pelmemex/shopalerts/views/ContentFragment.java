/*
 * Hosts a list of mixed content rows, each stored as an item paired with a ViewType that picks the
 * view class showing it. add, addAll and remove change the items list and notify the adapter,
 * which reads that list directly. Until onCreateView creates listView, notifications are skipped,
 * but the items are kept and appear once the adapter is set. ListView recycles views per type
 * because getItemViewType reports the enum ordinal. A nested list subclass takes over touch only
 * for vertical, single-finger gestures.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.pelmemex.shopalerts.R;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment
{
	private static final String TAG = "ContentFragment";
	/**
	 * Set when a header is added; getAdapter then treats the list's adapter as a
	 * HeaderViewListAdapter and unwraps it.
	 */
	private boolean hasHeaderView = false;
	protected ParallaxListView listView;
	/**
	 * The adapter reads this list on every call, so changes go through the methods below, which
	 * notify afterwards.
	 */
	private List<ContentListItem> items = new ArrayList<ContentListItem>();

    /**
     * Maps each ViewType to a new view, with a case for every enum value; called only when no view
     * of that type can be recycled.
     */
    private View getViewForType(ViewType viewType)
    {
        View view = null;

        switch (viewType)
        {
            case TITLE:
                view = new TitleView(getActivity());
                break;
            case REDEEM_BUTTON:
                view = new RedeemButton(getActivity());
                break;
            case DEAL_DESCRIPTION:
                view = new DealDescriptionView(getActivity());
                break;
            case DEAL_RATING:
                view = new DealRatingView(getActivity());
                break;
            case PRODUCT_IMAGES:
                view = new ProductImageGridView(getActivity());
                break;
            case COMMENT:
                view = new DealCommentView(getActivity());
                break;
            case EXPANDED_DEAL:
                view = new ExpandedDealView(getActivity());
                break;
            case EXPANDED_DEAL_CARD:
                view = new ExpandedDealCardView(getActivity());
                break;
            case CIRCULAR:
                view = new CircularView(getActivity());
                break;
            case ADD_DEAL_COMMENT:
                view = new DealCommentButton(getActivity());
                break;
            case BAR_BUTTONS:
                view = new BarButtonsView(getActivity());
                break;
            case EXPERT_TIP:
                view = new ExpertTipView(getActivity());
                break;
            case NO_DEALS_VIEW:
                view = new NoDealsView(getActivity());
                break;
            case PROGRESS:
                view = new ContentProgressBar(getActivity());
                break;
        }

        return view;
    }

	/**
	 * Takes an optional header instead of a container, so it does not override Fragment's
	 * onCreateView; a caller must invoke it and use the returned list.
	 */
	public View onCreateView(LayoutInflater inflater, View optionalHeaderView)
	{
		listView = new VerticalOnlyParallaxListView(inflater.getContext());
		
		if (optionalHeaderView != null)
		{
			listView.addParallaxedHeaderView(optionalHeaderView);
			hasHeaderView = true;
		}

		listView.setBackgroundResource(R.color.bg_gray);
		// The adapter wraps the items list, so anything added earlier shows at once.
		listView.setAdapter(new ContentListAdapter());
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setClipChildren(false);
		
		// The same margin on both sides and none at top or bottom.
		int padding = getResources().getDimensionPixelOffset(R.dimen.responsive_content_margin);
		listView.setPadding(padding, 0, padding, 0);
		
		return listView;
	}
	
    /**
     * Returns the ContentListAdapter itself, unwrapping the header wrapper when a header was
     * added; listView must already exist.
     */
    private BaseAdapter getAdapter()
    {
        BaseAdapter adapter;

        if (hasHeaderView)
        {
            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) listView.getAdapter();
            adapter = (BaseAdapter) headerViewAdapter.getWrappedAdapter();
        }
        else
        {
            adapter = (BaseAdapter) listView.getAdapter();
        }

        return adapter;
    }
    
	public void add(Object item, ViewType viewType)
	{
		// Null items are ignored; each accepted add notifies the adapter at once.
		if (item != null)
		{
			items.add(new ContentListItem(item, viewType));
			notifyDataSetChanged();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addAll(List items, ViewType viewType)
	{
		// Adds one by one through add, so n items cause n notifications and nulls inside the list
		// are skipped.
		if (items != null)
		{
			for (Object item : items)
			{
				add(item, viewType);
			}
		}
	}
	
	public void remove(Object item)
	{
		// Matches by identity (==), not equals, and removes only the first match; the adapter is
		// notified even when nothing matched.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).item == item)
			{
				items.remove(i);
				break;
			}
		}
		
		notifyDataSetChanged();
	}
	
	public int getCount()
	{
		return items.size();
	}
	
	public void notifyDataSetChanged()
	{
		// Before onCreateView there is no list to refresh.
		if (listView != null)
		{
			getAdapter().notifyDataSetChanged();
		}
	}
		
	private class ContentListItem
	{
		public Object item;
		public ViewType viewType;
		
		public ContentListItem(Object item, ViewType viewType)
		{
			this.item = item;
			this.viewType = viewType;
		}
	}
	
	/**
	 * Views that show an item implement this; getView hands them their item on every bind, for new
	 * and recycled views alike.
	 */
	public interface ContentView
	{
		public void setItem(Object item);
	}
	
	/**
	 * getItemViewType uses ordinal and getView maps it back through values(), so both rely on this
	 * order; a new value also needs a case in getViewForType.
	 */
	public enum ViewType
	{
		TITLE,
		REDEEM_BUTTON,
		DEAL_DESCRIPTION,
		DEAL_RATING,
		PRODUCT_IMAGES,
		COMMENT,
		EXPANDED_DEAL,
		EXPANDED_DEAL_CARD,
		BAR_BUTTONS,
		EXPERT_TIP,
		CIRCULAR,
		ADD_DEAL_COMMENT,
		NO_DEALS_VIEW,
		PROGRESS
    };
	
	private class ContentListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return ContentFragment.this.items.size();
		}

		public Object getItem(int position)
		{
			return ContentFragment.this.items.get(position).item;
		}

		public long getItemId(int position)
		{
			// Ids are not used; every row reports 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled view always matches this position's type, because types are reported per
			// position below.
			if (convertView == null)
			{
				convertView = getViewForType(ViewType.values()[getItemViewType(position)]);
			}
			
			if (convertView instanceof ContentView)
			{
				((ContentView)convertView).setItem(getItem(position));
			}
			
			// Resets alpha so a recycled view shown again is fully opaque, whatever alpha it was
			// left with.
			convertView.setAlpha(1);
			
			return convertView;
		}
		
		@Override
		public int getItemViewType(int position) {
			return ContentFragment.this.items.get(position).viewType.ordinal();
		}

		@Override
		public int getViewTypeCount() {
			// One recycling pool per enum value, fourteen in all.
			return ViewType.values().length;
		}
	}

    // we must intercept all motion events and only handle the ones that are vertical
    private static class VerticalOnlyParallaxListView extends ParallaxListView {

        public VerticalOnlyParallaxListView(Context context)
        {
            super(context);
        }

        /**
         * Fed every intercepted event; its result tells whether the gesture so far counts as
         * vertical.
         */
        private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Reports true for the down event so it alone does not block interception; super
                // still decides.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
            {
                // Only flings faster vertically than horizontally, up or down, count.
                return Math.abs(velocityY) > Math.abs(velocityX);
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
            {
                // Counts a scroll only when it moved more vertically than horizontally with a
                // single pointer in both events: distanceX 3, distanceY 10 passes; distanceX 10,
                // distanceY 3 does not.
                return Math.abs(distanceY) > Math.abs(distanceX)
                    && downEvent != null && downEvent.getPointerCount() == 1
                    && moveEvent != null && moveEvent.getPointerCount() == 1;
            }
        });

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // Run before the return so the detector sees every event; the list takes over the
            // gesture only when both super and the detector agree.
            boolean intercept = gestureDetector.onTouchEvent(ev);
            return super.onInterceptTouchEvent(ev) && intercept;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            boolean handled = false;
            try {
                handled = super.onTouchEvent(ev);
            } catch (IllegalArgumentException e)
            {
                // ignored; the event is reported as not handled
            }
            return handled;
        }
    }
}
