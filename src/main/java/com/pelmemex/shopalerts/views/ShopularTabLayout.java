/*
 * Shows one custom view per tab, taken from the ViewPager's adapter, which must also implement
 * TabLayoutAdapter. setupWithViewPager stores the pager and adapter, then calls populateTabs.
 * populateTabs first adds or removes tabs until their count matches the adapter. It then binds
 * each tab's custom view, reusing any existing one, and marks the current page's view selected.
 * Last, it chooses fixed or scrollable mode from the measured tab widths. If the layout has not
 * been laid out yet, that choice is posted as a Runnable, which cancelUpdates can remove.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShopularTabLayout extends TabLayout {

    /**
     * Contract the pager's adapter must also meet, so each tab can get its own view.
     */
    public interface TabLayoutAdapter {

        int getCount();

        /**
         * recyclableView is null the first time a tab is bound. Later it is the tab's current
         * custom view, and the adapter must update it in place because the return value is then
         * ignored.
         */
        View getTabView(int position, View recyclableView);

    }

    /**
     * adapter and viewPager are set only by setupWithViewPager, and populateTabs needs both, so it
     * must not run before that call.
     */
    TabLayoutAdapter adapter;
    ViewPager viewPager;
    /**
     * Deferred mode update that has not run yet; null when nothing is queued.
     */
    protected Runnable pendingUpdate;

    public ShopularTabLayout(Context context) {
        super(context);
    }

    public ShopularTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopularTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(ViewPager vp) {
        super.setupWithViewPager(vp);
        viewPager = vp;
        PagerAdapter pagerAdapter = vp.getAdapter();
        // The pager must already have its adapter, and that adapter must implement
        // TabLayoutAdapter, or this throws before any custom tabs are built.
        if (!(pagerAdapter instanceof TabLayoutAdapter)) {
            throw new ClassCastException(pagerAdapter.toString() + " must implement ShopularTabLayout.TabLayoutAdapter");
        }
        adapter = (TabLayoutAdapter) pagerAdapter;
        populateTabs();
    }

    public void populateTabs() {
        syncTabCount();
        createTabs();
        // computeTabMode reads measured sizes, which are only meaningful after layout, so the mode
        // choice waits for a posted run when the view has not been laid out.
        if (ViewCompat.isLaidOut(this)) {
            updateTabMode();
        } else {
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so removePendingUpdate does not try to cancel a callback that
                    // has already run.
                    pendingUpdate = null;
                    updateTabMode();
                }
            };
            post(pendingUpdate);
        }
    }

    private void syncTabCount() {
        // Example: adapter count 5 with 3 tabs gives +2, so two tabs are appended without
        // selecting them. Count 2 with 3 tabs gives -1, so the first tab is removed. Every
        // remaining tab is rebound in createTabs, so removing from the front is harmless.
        int tabCountDifference = adapter.getCount() - getTabCount();
        if (tabCountDifference > 0) {
            while (tabCountDifference > 0) {
                addTab(newTab(), false);
                tabCountDifference--;
            }
        } else if (tabCountDifference < 0) {
            while (tabCountDifference < 0) {
                removeTabAt(0);
                tabCountDifference++;
            }
        }
    }

    private void createTabs() {
        // With no pages there is no tab to select, so this return avoids looking up the tab for
        // the current item.
        if (adapter.getCount() == 0) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            bindTab(i);
        }
        // The tab at the pager's current item already has a custom view, because bindTab just set
        // one for every position.
        TabLayout.Tab selectedTab = getTabAt(viewPager.getCurrentItem());
        selectedTab.getCustomView().setSelected(true);
    }

    private void bindTab(int position) {
        TabLayout.Tab tab = getTabAt(position);
        View tabView = tab.getCustomView();
        if (tabView == null) {
            tab.setCustomView(adapter.getTabView(position, null));
        } else {
            adapter.getTabView(position, tabView);
        }
    }

    private void updateTabMode() {
        int mode = computeTabMode();
        // Fill gravity makes fixed tabs share the width equally.
        if (mode == TabLayout.MODE_FIXED) {
            setTabGravity(TabLayout.GRAVITY_FILL);
            setTabMode(TabLayout.MODE_FIXED);
        } else {
            setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    // Fixed mode only when all tabs fit and none is wider than an equal share of the width
    protected int computeTabMode() {
        int mode = TabLayout.MODE_FIXED;
        // Relies on the layout's first child being the LinearLayout strip that holds the tab
        // views.
        LinearLayout tabStrip = (LinearLayout) getChildAt(0);
        final int childCount = tabStrip.getChildCount();
        final int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // With no tabs the method keeps the fixed default.
        if (childCount != 0) {
            final int slackSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);

            int totalWidth = 0;
            int maxItemWidth = 0;

            for (int i = 0; i < childCount; i++) {
                View child = tabStrip.getChildAt(i);
                // Width is unconstrained and height exact, so each tab reports its natural width
                // at the strip's content height.
                child.measure(MeasureSpec.UNSPECIFIED, slackSpec);
                final int childWidth = child.getMeasuredWidth();
                totalWidth += childWidth;
                maxItemWidth = Math.max(maxItemWidth, childWidth);
            }
            // Example: 1080 px available and 4 tabs gives a share of 270. Widths 200, 250, 260 and
            // 240 total 950, so the mode is fixed. If one tab were 300 px wide, the mode would be
            // scrollable.
            if (totalWidth < availableWidth && maxItemWidth < availableWidth / childCount) {
                mode = TabLayout.MODE_FIXED;
            } else {
                mode = TabLayout.MODE_SCROLLABLE;
            }
        }
        return mode;
    }

    /**
     * Drops a queued mode update, for example when the view should no longer change after it has
     * gone away.
     */
    protected void removePendingUpdate() {
        if (pendingUpdate != null) {
            removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
    }

    public void cancelUpdates() {
        removePendingUpdate();
    }

}
