/*
 * A horizontally scrolling row of TextView tabs inside a single LinearLayout, one tab per page of
 * a ViewPager. setViewPager must be called before anything else, because notifyDataSetChanged and
 * the click handlers read the pager. PageListener records the pager's position and scroll offset,
 * scrolls the row and calls invalidate. onDraw then uses those two fields to place the indicator
 * between the current tab and the next one. Every page event is then passed on to the delegate
 * listener, if one is set.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * An indicator under the tabs follows the pager as it scrolls, and a tapped tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * May stay null, and each forward checks for that.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight = Utils.dpToPx(3);
    private Typeface tabTypeface;
    private int tabTypefaceStyle = Typeface.NORMAL;

    /**
     * Written by PageListener and read by onDraw. The offset is the fraction of the way toward the
     * next page, and 0 means the indicator sits exactly on the tab.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab container to the strip's width when the tabs are narrower, so the
        // weighted tabs share the extra space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.shopular_red));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        tabTypeface = typeface;
        tabTypefaceStyle = style;
        // Restyles the tabs that already exist; addTab applies the stored typeface and style to
        // tabs made later.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, style);
        }
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Must be called again after the adapter's pages change, because the tabs are built only
        // here.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        // The offset is reset, so the indicator sits on the current tab until the pager next
        // reports a scroll.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextColor(Color.DKGRAY);
        tab.setTypeface(tabTypeface, tabTypefaceStyle);
        int padding = Utils.dpToPx(16);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the tab is made, so tapping the tab selects the
                // page it was built for.
                pager.setCurrentItem(position);
            }
        });
        // With wrap_content plus weight 1, each tab first takes its text's width, and any leftover
        // width is then split evenly.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // The edges slide linearly toward the next tab. For example, with an offset of 0.25, a tab
        // spanning 0 to 100 and a next tab spanning 100 to 250, the indicator spans 25 to 137.5.
        if (currentPositionOffset > 0 && next != null) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    /**
     * Keeps the tab under the indicator centred as far as the row can scroll.
     */
    private void scrollToTab(int position, float offset) {
        // A position with no tab, for example before the tabs are built, is ignored.
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = tabsContainer.getChildAt(position + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            // The centre moves the same way as the indicator does. For example, with a tab centre
            // of 50, a next centre of 175 and an offset of 0.5, the centre is 112.5; on a 200 px
            // strip this scrolls to 12.
            center += offset * (next.getLeft() + next.getWidth() / 2f - center);
        }
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only scroll callbacks move the indicator; onPageSelected does not change
            // currentPosition.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
