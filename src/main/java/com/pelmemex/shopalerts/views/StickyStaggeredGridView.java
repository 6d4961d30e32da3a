/*
 * Builds a staggered vertical grid with pull-to-refresh and a floating section header on top. The
 * nesting is FrameLayout, then SwipeRefreshLayout, then a container, then the RecyclerView. The
 * container also overlays the floating header and an optional banner above the list. Each scroll
 * calls updateStickyHeader, which finds the child under the header band and binds that section's
 * title. It also hides in-list section headers that have slid beneath the floating one, and pushes
 * the floating header up as the next section header approaches. setAdapter must come before
 * setHeaderView and before any scroll, because the header, decoration and visibility code all read
 * the adapter. itemMargin sets both the thresholds and the decoration spacing.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmemex.shopalerts.R;

public class StickyStaggeredGridView extends FrameLayout {

    protected RecyclerView recyclerView;
    protected FrameLayout container;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Floating header overlaid on the list; it is rebuilt by resetStickyHeader.
     */
    protected RecyclerView.ViewHolder stickyHeaderHolder;
    /**
     * Optional banner shown above the floating header; null while no banner is shown.
     */
    protected RecyclerView.ViewHolder headerHolder;

    protected StaggeredGridLayoutManager layoutManager;
    protected StickyHeaderAdapter adapter;

    protected int itemMargin;
    protected int columnCount = 2;
    /**
     * Current upward shift of the floating header, always 0 or negative.
     */
    protected int headerOffset;
    protected CharSequence stickySectionTitle;

    public StickyStaggeredGridView(Context context) {
        this(context, null);
    }

    public StickyStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        container = new FrameLayout(context);
        // attrs are passed to the inner RecyclerView, so XML attributes set on this view also
        // reach the list.
        recyclerView = new RecyclerView(context, attrs);

        // The list is added to the container first, so overlays added later draw above it.
        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateStickyHeader();
            }

        });

        // Two spans matches columnCount's default, which getColWidth relies on until
        // setColumnCount is called.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.shopular_red);
        // Pull-to-refresh stays off until setOnRefreshListener or setSwipeRefreshEnabled turns it
        // on.
        swipeRefreshLayout.setEnabled(false);
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setSwipeRefreshing(boolean isSwipeRefreshing) {
        swipeRefreshLayout.setRefreshing(isSwipeRefreshing);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setEnabled(true);
    }

    protected int getStickyThreshold() {
        // Example: banner 100 px high with an 8 px margin gives 116. With no banner it is 8, the
        // same as the floating header's top margin.
        return headerHolder != null ? headerHolder.itemView.getHeight() + itemMargin * 2 : itemMargin;
    }

    protected int getMaxStickyOffset() {
        // Example: 116 - 8 = 108, or 0 when there is no banner.
        return getStickyThreshold() - itemMargin;
    }

    // Adapter position of the first child overlapping the sticky header area, or -1
    protected int getStickyHeaderCurrentAdapterPosition() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            // Takes the first child, in child order, whose bottom reaches the max offset and whose
            // top, less one margin, is at or above the threshold. Example: threshold 116 and
            // margin 8, with a child spanning 120 to 400: 400 >= 108 and 116 >= 112, so it
            // matches.
            if (view.getBottom() >= getMaxStickyOffset() && getStickyThreshold() >= view.getTop() - itemMargin) {
                return getAdapterPositionAt(i);
            }
        }
        return -1;
    }

    private void createStickyHeader() {
        // Removes the old view so the container holds only one floating header.
        if (stickyHeaderHolder != null) {
            container.removeView(stickyHeaderHolder.itemView);
        }
        stickyHeaderHolder = adapter.createSectionHeaderViewHolder(this);
        container.addView(stickyHeaderHolder.itemView);
    }

    protected void updateStickyHeader() {

        // Hides the floating header when there is nothing to title.
        if (adapter == null || !adapter.hasSections() || adapter.getItemCount() == 0) {
            stickyHeaderHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // In-list headers are hidden or shown before the title is chosen, matching the current
        // offset.
        updateItemVisibility();
        int stickyAdapterPosition = getStickyHeaderCurrentAdapterPosition();
        if (stickyAdapterPosition == -1){
            stickyHeaderHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }

        CharSequence title = adapter.getSectionTitle(stickyAdapterPosition);
        if (title == null) {
            stickyHeaderHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        if (title != stickySectionTitle) {
            adapter.bindTitleAt(stickyHeaderHolder, stickyAdapterPosition);
        }

        if (stickyHeaderHolder.itemView.getVisibility() == View.INVISIBLE) {
            // Visibility is set only on change, since this runs on every scroll.
            stickyHeaderHolder.itemView.setVisibility(View.VISIBLE);
        }
        // Push the sticky header up when the next section header reaches it
        int headerOffset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getTop() >= getStickyThreshold() && adapter.isHeaderAt(recyclerView.getChildAdapterPosition(child))) {
                // Example: threshold 116, margin 8, floating header 40 px high, next section
                // header top at 150. Then 150 - 16 - 40 - 116 = -22, so the header moves up 22 px.
                // At top 200 the result is +28, which min clamps to 0.
                headerOffset = Math.min(child.getTop() - itemMargin * 2 - stickyHeaderHolder.itemView.getMeasuredHeight() - getStickyThreshold(), 0);
                break;
            }
        }
        setHeaderOffset(headerOffset);
    }

    protected void setHeaderOffset(int offset) {
        // Acts only on change. Updating item visibility again is needed because in-list headers
        // are hidden only while the offset is 0.
        if (headerOffset != offset) {
            headerOffset = offset;
            stickyHeaderHolder.itemView.setTranslationY(headerOffset);
            updateItemVisibility();
        }
    }

    protected void showHeader() {
        // Builds the banner only once. Later calls while a banner is shown do nothing.
        if (headerHolder == null) {
            headerHolder = adapter.createLeadingViewHolder(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            headerHolder.itemView.setLayoutParams(lp);
            container.addView(headerHolder.itemView);
            adapter.bindBanner(headerHolder);
            if (stickyHeaderHolder != null) {
                // The floating header's top margin depends on the banner's height, which is known
                // only after the banner is laid out, so the margin is applied in a posted run.
                stickyHeaderHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        stickyHeaderHolder.itemView.setLayoutParams(getStickyHeaderLayoutParams());
                    }
                });
            }
        }
    }

    protected void resetStickyHeader() {
        createStickyHeader();
        stickyHeaderHolder.itemView.setLayoutParams(getStickyHeaderLayoutParams());
        // Starts hidden until a scroll finds a section to show.
        stickyHeaderHolder.itemView.setVisibility(View.INVISIBLE);
    }

    private FrameLayout.LayoutParams getStickyHeaderLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int topMargin = 0;
        if (headerHolder != null) {
            // Example: banner 100 px with an 8 px margin gives 108 + 8 = 116, equal to
            // getStickyThreshold. Without a banner the top margin is 8.
            topMargin += headerHolder.itemView.getHeight() + itemMargin;
        }
        topMargin += itemMargin;

        lp.setMargins(0, topMargin, itemMargin, itemMargin);
        return lp;
    }

    protected void updateItemVisibility() {
        int stickyThreshold = getStickyThreshold();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = getAdapterPositionAt(i);
            // Skips children that have no adapter position yet and children that are not section
            // headers.
            if (position == RecyclerView.NO_POSITION || !adapter.isHeaderAt(position)) {
                continue;
            }
            // A section header at or above the threshold is hidden while the floating header is
            // not being pushed, so the same title is not drawn twice.
            if (child.getTop() <= stickyThreshold && headerOffset == 0) {
                if (child.getVisibility() != View.INVISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            } else {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected int getAdapterPositionAt(int index) {
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(index));
    }

    public void setColumnCount(int columns) {
        layoutManager.setSpanCount(columns);
        // Kept in step with the span count for getColWidth.
        columnCount = columns;
    }

    public void setItemMargin(int sideMargin) {
        // The same margin sets the sticky thresholds and the spacing handed to the adapter's
        // getItemOffsets.
        itemMargin = sideMargin;
        SpacingItemDecoration decor = new SpacingItemDecoration(sideMargin);
        recyclerView.addItemDecoration(decor);
    }

    public void setHeaderView(View headerView) {
        // Needs setAdapter to have been called first.
        adapter.addTopHeader(headerView);
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        recyclerView.setAdapter(adapter);
        // The field must be set before resetStickyHeader, which asks this adapter for the header
        // holder.
        this.adapter = adapter;
        resetStickyHeader();
        if (adapter.hasDismissibleBanner()){
            showHeader();
        }
        adapter.setBannerListener(new HeaderChangeListener() {
            @Override
            public void onHeaderAdded() {
                showHeader();
            }

            @Override
            public void onHeaderRemoved() {
                // Removing the banner lowers the threshold, so the floating header's margins are
                // recomputed and the header is refreshed at once.
                if (headerHolder != null) {
                    container.removeView(headerHolder.itemView);
                    headerHolder = null;
                    stickyHeaderHolder.itemView.setLayoutParams(getStickyHeaderLayoutParams());
                    updateStickyHeader();
                }
            }
        });
    }

    public int getColWidth() {
        // Subtracts two margins and adds one back; e.g. 720 px wide, 8 px margin, 2 columns gives
        // (720 - 16 + 8) / 2 = 356. Until setColumnCount it uses the layout's default two columns.
        return (recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - itemMargin * 2 - itemMargin * -1) / columnCount;
    }

    /**
     * What the grid asks of its adapter for the floating section header and the leading banner.
     */
    public static abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public abstract boolean hasSections();
        public abstract CharSequence getSectionTitle(int position);
        public abstract void bindTitleAt(RecyclerView.ViewHolder headerViewHolder, int position);
        /**
         * Used both to hide in-list section headers and to find the next header that pushes the
         * floating one up.
         */
        public abstract boolean isHeaderAt(int position);
        public abstract RecyclerView.ViewHolder createSectionHeaderViewHolder(ViewGroup parent);
        public abstract RecyclerView.ViewHolder createLeadingViewHolder(ViewGroup parent);
        public abstract void bindBanner(RecyclerView.ViewHolder bannerTemplate);
        public abstract void addTopHeader(View customView);
        public abstract boolean hasDismissibleBanner();
        public abstract void setBannerListener(HeaderChangeListener bannerListener);
        /**
         * Called by SpacingItemDecoration for every child, with the margin from setItemMargin.
         */
        public abstract void getItemOffsets(Rect outRect, RecyclerView.ViewHolder holder, int spacing);
    }

    /**
     * The adapter calls this when its banner appears or goes away, so the grid can add or remove
     * the banner overlay.
     */
    public interface HeaderChangeListener {

        void onHeaderAdded();

        void onHeaderRemoved();

    }

    /**
     * Inner class, so each call reads the grid's current adapter field.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            adapter.getItemOffsets(outRect, parent.getChildViewHolder(view), spacing);
        }

    }
}
