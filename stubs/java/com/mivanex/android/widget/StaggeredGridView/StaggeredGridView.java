// Stand-in for the staggered grid widget that this tree uses under the name
// com.mivanex.android.widget.StaggeredGridView (a renamed third-party widget, not served). Items
// of a ListAdapter are laid out in columns of equal width, each in the column that currently ends
// highest; an item whose LayoutParams.span covers several columns goes below all of them. An
// optional header sits above the items and scrolls with them. The grid scrolls vertically by drag
// and fling; only the items in view are attached, and views that leave are kept for reuse by view
// type. XML attribute (R.styleable.StaggeredGridView): numColumns.
package com.mivanex.android.widget.StaggeredGridView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.mivanex.android.widget.StaggeredGridViewDemo.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StaggeredGridView extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Number of columns the item covers.
         */
        public int span = 1;

        public LayoutParams(int height) {
            super(MATCH_PARENT, height);
        }
    }

    private ListAdapter adapter;
    private int columnCount;
    private int itemMargin;
    private View headerView;

    // For the first `measured` adapter items: columns covered, height, first column and top.
    private int measured;
    private int[] spans = new int[0];
    private int[] heights = new int[0];
    private int[] cols = new int[0];
    private int[] tops = new int[0];
    // Where the next item would start in each column.
    private int[] colTops;
    private int laidOutWidth;

    private final SparseArray<View> attached = new SparseArray<View>();
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
        columnCount = a.getInt(R.styleable.StaggeredGridView_numColumns, 2);
        a.recycle();
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        reset();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        requestLayout();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        reset();
        requestLayout();
    }

    /**
     * Space between columns, between items of a column, and around the items.
     */
    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
        reset();
        requestLayout();
    }

    /**
     * A view shown above the items, as wide as the grid.
     */
    public void setHeaderView(View headerView) {
        if (this.headerView != null) {
            removeView(this.headerView);
        }
        this.headerView = headerView;
        addView(headerView);
    }

    /**
     * The app only clears the selector, and this grid draws none.
     */
    public void setSelector(Drawable selector) {
    }

    /**
     * Width of an item covering the given number of columns. Before the grid is laid out, the
     * screen width stands for the grid's width.
     */
    public int getColWidth(int span) {
        int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels)
                - getPaddingLeft() - getPaddingRight();
        int colWidth = (width - itemMargin * (columnCount + 1)) / columnCount;
        return colWidth * span + itemMargin * (span - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getWidth() != laidOutWidth) {
            laidOutWidth = getWidth();
            reset();
        }
        populate();
        int max = maxScrollY();
        if (getScrollY() > max) {
            scrollTo(0, max);
            populate();
        }
    }

    /**
     * Measures items down to the bottom of the view, attaches those in view, recycles the others
     * and lays the attached ones out at their places.
     */
    private void populate() {
        if (adapter == null || getWidth() == 0) {
            return;
        }
        int count = adapter.getCount();
        if (spans.length < count) {
            spans = Arrays.copyOf(spans, count);
            heights = Arrays.copyOf(heights, count);
            cols = Arrays.copyOf(cols, count);
            tops = Arrays.copyOf(tops, count);
        }
        int itemsTop = getPaddingTop() + itemMargin;
        if (headerView != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec(headerView));
            headerView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
                    getPaddingTop() + headerView.getMeasuredHeight());
            itemsTop += headerView.getMeasuredHeight();
        }
        // Items that asked for a new layout (e.g. an image arrived) are measured again.
        for (int i = 0; i < attached.size(); i++) {
            if (attached.valueAt(i).isLayoutRequested()) {
                measureItem(attached.keyAt(i), attached.valueAt(i));
            }
        }
        int viewTop = getScrollY();
        int viewBottom = viewTop + getHeight();
        boolean changed = true;
        while (changed) {
            changed = false;
            colTops = new int[columnCount];
            Arrays.fill(colTops, itemsTop);
            for (int i = 0; i < measured; i++) {
                place(i);
            }
            while (measured < count && minColTop() < viewBottom) {
                obtain(measured);
                place(measured++);
            }
            for (int i = attached.size() - 1; i >= 0; i--) {
                int position = attached.keyAt(i);
                if (position >= measured || !inView(position, viewTop, viewBottom)) {
                    recycle(i);
                }
            }
            for (int position = 0; position < measured; position++) {
                if (attached.get(position) == null && inView(position, viewTop, viewBottom)) {
                    int height = heights[position];
                    int span = spans[position];
                    obtain(position);
                    changed |= heights[position] != height || spans[position] != span;
                }
            }
        }
        for (int i = 0; i < attached.size(); i++) {
            int position = attached.keyAt(i);
            View child = attached.valueAt(i);
            int left = getPaddingLeft() + itemMargin + cols[position] * (getColWidth(1) + itemMargin);
            child.layout(left, tops[position], left + child.getMeasuredWidth(), tops[position] + heights[position]);
        }
    }

    /**
     * Puts the item where the columns it covers end highest, leftmost on a tie.
     */
    private void place(int position) {
        int span = spans[position];
        int best = 0;
        int bestTop = Integer.MAX_VALUE;
        for (int col = 0; col + span <= columnCount; col++) {
            int top = 0;
            for (int k = col; k < col + span; k++) {
                top = Math.max(top, colTops[k]);
            }
            if (top < bestTop) {
                bestTop = top;
                best = col;
            }
        }
        cols[position] = best;
        tops[position] = bestTop;
        for (int k = best; k < best + span; k++) {
            colTops[k] = bestTop + heights[position] + itemMargin;
        }
    }

    private int minColTop() {
        int min = Integer.MAX_VALUE;
        for (int top : colTops) {
            min = Math.min(min, top);
        }
        return min;
    }

    private int maxScrollY() {
        if (colTops == null) {
            return 0;
        }
        int bottom = 0;
        for (int top : colTops) {
            bottom = Math.max(bottom, top);
        }
        return Math.max(0, bottom + getPaddingBottom() - getHeight());
    }

    private boolean inView(int position, int viewTop, int viewBottom) {
        return tops[position] < viewBottom && tops[position] + heights[position] > viewTop;
    }

    /**
     * Gets the item's view from the adapter (handing it a kept view of the same type), attaches
     * and measures it.
     */
    private void obtain(int position) {
        ArrayList<View> kept = scrap.get(adapter.getItemViewType(position));
        View convertView = kept == null || kept.isEmpty() ? null : kept.remove(kept.size() - 1);
        View child = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        attached.put(position, child);
        measureItem(position, child);
    }

    private void measureItem(int position, View child) {
        int span = Math.min(((LayoutParams) child.getLayoutParams()).span, columnCount);
        child.measure(MeasureSpec.makeMeasureSpec(getColWidth(span), MeasureSpec.EXACTLY), heightSpec(child));
        spans[position] = span;
        heights[position] = child.getMeasuredHeight();
    }

    private static int heightSpec(View child) {
        int height = child.getLayoutParams().height;
        return height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private void recycle(int index) {
        int position = attached.keyAt(index);
        View child = attached.valueAt(index);
        removeViewInLayout(child);
        attached.removeAt(index);
        int type = adapter.getItemViewType(position);
        if (type != Adapter.IGNORE_ITEM_VIEW_TYPE) {
            if (scrap.get(type) == null) {
                scrap.put(type, new ArrayList<View>());
            }
            scrap.get(type).add(child);
        }
    }

    /**
     * Drops all item views and measurements, e.g. when the data or the column widths change.
     */
    private void reset() {
        for (int i = 0; i < attached.size(); i++) {
            removeViewInLayout(attached.valueAt(i));
        }
        attached.clear();
        scrap.clear();
        measured = 0;
        colTops = null;
    }

    /**
     * Returns false when an end of the content stopped the scroll.
     */
    private boolean scrollContent(int dy) {
        int y = Math.max(0, getScrollY() + dy);
        scrollTo(0, y);
        populate();
        int max = maxScrollY();
        if (getScrollY() > max) {
            scrollTo(0, max);
            populate();
        }
        return getScrollY() == y;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollContent(scroller.getCurrY() - getScrollY())) {
                postInvalidateOnAnimation();
            } else {
                scroller.abortAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastY - ev.getY());
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && dy != 0) {
                    scrollContent(dy);
                    lastY -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, Integer.MAX_VALUE);
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.height);
    }
}
