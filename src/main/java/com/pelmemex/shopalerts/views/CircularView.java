/*
 * Shows a deal's circular images in a full-height ViewPager, either every page or only the saved
 * pages, with a page counter, expiry text, and save and share buttons. setItem stores a
 * CircularItem and its deal, then resetActivePages rebuilds the list that maps pager positions to
 * image indices and refreshes the adapter, title and save button. The pager adapter reuses page
 * views from a pool, and each page fades the toolbar and the sibling list rows while the image is
 * zoomed in. Saving a page changes deal.likedPages and stores the change through SharedData. On
 * detach, swipe and viewing figures are sent to Analytics.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.squareup.picasso.Callback;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A view that contains a view pager for circular images.  Includes saving and sharing of pages.
 */
public class CircularView extends FrameLayout implements ContentFragment.ContentView {
    private static final String TAG = "CircularView";

    /**
     * These fields stay null until ButterKnife.inject runs in the constructor.
     */
    @InjectView(R.id.circular_view_pager)
    public ViewPager viewPager;
    @InjectView(R.id.circular_toolbar_layout)
    public LinearLayout toolbar;
    @InjectView(R.id.circular_page_text_view)
    public TextView pageTextView;
    @InjectView(R.id.expiry_text_view)
    public TextView expiryTextView;
    @InjectView(R.id.save_button)
    public Button savePageButton;

    /**
     * Used to store item information for feeds
     */
    public static class CircularItem {
        public boolean showSaved;
        public SAPI.Deal deal;
        public CircularItem(SAPI.Deal deal, boolean showSaved) {
            this.deal = deal;
            this.showSaved = showSaved;
        }
    }

    private CircularItem item;
    /**
     * Maps pager position to an index in deal.circularImageData. With liked pages [1, 4] and
     * showSaved set, position 0 shows image 1 and position 1 shows image 4.
     */
    private ArrayList<Long> activePages;
    private SAPI.Deal deal;
    /**
     * swipes counts page selections. maxPageViewed is the highest zero-based pager position
     * reached. Both are reported in onDetachedFromWindow.
     */
    private int swipes, maxPageViewed;
    /**
     * Relative image URLs are resolved against this base.
     */
    private final URI baseUri = URI.create("http://static.media-host.example/");

    public CircularView(Context context) {
        super(context);
        inflate(context, R.layout.circular_view, this);
        ButterKnife.inject(this, this);
        // No deal is set yet, so this only creates the empty list that getCount and updateTitle
        // read.
        resetActivePages();

        Point displaySize = new Point();
        // The pager height is the screen height minus the action bar height. For example, a 1920
        // px screen with a 168 px bar gives a 1752 px pager.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(displaySize);
        int pagerHeight = (int)(displaySize.y - typedArray.getDimension(0, 0));

        viewPager.getLayoutParams().height = pagerHeight;
        // The first child is made 64 dp shorter than the pager.
        getChildAt(0).getLayoutParams().height = pagerHeight - Utils.dpToPx(64);

        typedArray.recycle();
        viewPager.setAdapter(new CircularPagerAdapter());
        // Keeps up to two pages on each side of the current page instantiated.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This records the pager position, not the image index, so percent_viewed refers
                // to the filtered list.
                maxPageViewed = Math.max(maxPageViewed, position);
                swipes++;
                updateSavePageButton();
                updateTitle();
            }
        });
        // Lets zoomed page content draw outside this view's bounds.
        setClipChildren(false);
    }

    @Override
    public void setItem(Object item) {
        // A non-CircularItem argument throws ClassCastException, while null is ignored in
        // setCircularItem.
        setCircularItem((CircularItem) item);
    }

    public void setCircularItem(CircularItem item) {
        if (item == null) {
            return;
        }
        // item must be stored before setDeal because resetActivePages reads item.showSaved.
        this.item = item;
        setDeal(item.deal);
    }

    public void setDeal(SAPI.Deal deal) {
        if (deal == null) {
            return;
        }
        this.deal = deal;
        expiryTextView.setText(deal.expiryText);
        // Falls back to gray when no color is given. Color.parseColor throws on a malformed
        // string.
        expiryTextView.setTextColor(Color.parseColor(TextUtils.isEmpty(deal.expiryTextColor) ? "#8C8C8C" : deal.expiryTextColor));
        resetActivePages();
    }

    private void resetActivePages() {
        // The loop index is a long so that contains(i) boxes to Long and can match the Long
        // entries in likedPages; an int would box to Integer and never match.
        activePages = new ArrayList<Long>();
        if (deal != null) {
            for (long i = 0; i < deal.circularImageData.size(); i++) {

                // For example, with four images, showSaved true and likedPages [0, 2], activePages
                // becomes [0, 2]. With showSaved false it becomes [0, 1, 2, 3].
                if (!item.showSaved || (deal.likedPages != null && deal.likedPages.contains(i))) {
                    activePages.add(i);
                }
            }
            if (viewPager.getAdapter() != null) {
                // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
                // every page for the new list.
                viewPager.getAdapter().notifyDataSetChanged();
                if (getParent() != null) {
                    // Scrolls the parent list back to its top. This requires the parent to be a
                    // ListView.
                    getParentListView().smoothScrollToPosition(0);
                }
            }
            updateTitle();
            updateSavePageButton();
        }
    }

    private void updateTitle() {
        // The counter is one-based, so position 0 of three pages reads "1 of 3".
        int currentPage = viewPager.getCurrentItem() + 1;
        pageTextView.setText(currentPage + " of " + activePages.size());
    }

    private void updateSavePageButton() {
        // The pager position is translated to its image index before the liked check. With no
        // active pages the result is false.
        boolean pageLiked = deal.likedPages != null && activePages.size() > 0 ? deal.likedPages.contains(activePages.get(viewPager.getCurrentItem())) : false;
        savePageButton.setActivated(pageLiked);
        savePageButton.setText(pageLiked ? "Saved page" : "Save page");
    }

    @OnClick(R.id.save_button)
    public void onSaveClicked(Button saveButton) {
        // Does nothing when there are no active pages.
        if (activePages.size() > 0) {
            long currentPage = activePages.get(viewPager.getCurrentItem());
            boolean pageLiked = deal.likedPages != null && deal.likedPages.contains(currentPage);

            if (pageLiked) {
                // Because currentPage is a long, it boxes to Long and calls remove(Object), which
                // removes the matching value, not the element at that index.
                if (deal.likedPages == null || !deal.likedPages.remove(currentPage)) {
                    // shouldn't be possible, but log it in case it happens
                    Log.wtf(TAG, "Trying to remove a like from a non-existent circular page");
                    return;
                }
            } else {
                if (deal.likedPages == null) {
                    deal.likedPages = new ArrayList<Long>();
                }
                deal.likedPages.add(currentPage);
            }

            // likedByCurrentUser stays true while at least one page of the deal is liked.
            deal.likedByCurrentUser = deal.likedPages != null && deal.likedPages.size() > 0;
            // The page is stored with its new state, the opposite of pageLiked.
            SharedData.getInstance().setCircularPageLiked(deal.dealId, currentPage, !pageLiked);
            updateSavePageButton();
            ((Activity) getContext()).invalidateOptionsMenu();
        }
    }

    @OnClick(R.id.share_button)
    public void onShareClicked(Button shareButton) {
        HashMap<String, Object> meta = new HashMap<String, Object>();
        meta.put("view_source", "deal_view");
        // The share is logged first and then the share intent is started.
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.SHARE_CLICKED, meta);
        getContext().startActivity(ShareIntent.get(deal));
    }

    public class CircularPagerAdapter extends PagerAdapter {
        /**
         * destroyItem adds pages to this pool and instantiateItem takes them back out. Pooled
         * pages remain children of the container.
         */
        public LinkedList<CircularPage> recycleViews = new LinkedList<CircularPage>();

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final CircularPage page;

            if (recycleViews.peek() != null) {
                // A reused page is still attached to the container, so only a newly created page
                // is added to it.
                page = recycleViews.pop();
            } else {
                page = new CircularPage(getContext());
                container.addView(page);
            }
            // Converts the pager position into the image index through activePages.
            int index = activePages.get(position).intValue();

            SAPI.CircularImageData imageData = deal.circularImageData.get(index);

            // Cancels any load still running for a reused page, so an old image cannot arrive
            // after the new one.
            ShopularPicasso.with(getContext()).cancelRequest(page.photoView);

            if (!TextUtils.isEmpty(imageData.url)) {
                page.progressBar.setVisibility(View.VISIBLE);
                ShopularPicasso.with(getContext())
                        .load(baseUri.resolve(imageData.url).toString())
                        .error(R.drawable.loading)
                        .into(page.photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                page.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                page.progressBar.setVisibility(View.GONE);
                            }
                        });
            }

            return page;
        }

        @Override
        public void notifyDataSetChanged() {
            // Pooled pages are removed from their container before the pool is emptied, so they do
            // not stay attached but unused.
            for (View view : recycleViews) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            recycleViews.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final CircularPage page = (CircularPage) object;
            ShopularPicasso.with(getContext()).cancelRequest(page.photoView);
            recycleViews.offer(page);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-create all current
            // pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return activePages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is itself the view.
            return view == object;
        }
    }

    private ListView getParentListView() {
        // Casting a null parent yields null, but a parent that is not a ListView throws
        // ClassCastException.
        return ((ListView)getParent());
    }

    /**
     * This class adds some functionality to PhotoView to cancel scrolls and exit full screen when zoomed in
     */
    private class CircularPage extends FrameLayout {
        public ProgressBar progressBar;
        public PhotoView photoView;

        public CircularPage(Context context) {
            super(context);
            // setup photoview
            photoView = new PhotoView(context);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Adds 48 dp of space above and below the image.
            photoView.setPadding(0, Utils.dpToPx(48), 0, Utils.dpToPx(48));
            // Zoom is limited to 1x to 3x, with 2x as the medium step used by double-tap.
            photoView.setMinimumScale(1.0f);
            photoView.setMediumScale(2.0f);
            photoView.setMaximumScale(3.0f);
            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // Double-tap zooms to the medium scale at the tapped point when at 1x. From
                    // any other scale, for example 1.5x, it returns to 1x.
                    float scale = photoView.getScale() == 1.0f ? photoView.getMediumScale() : 1.0f;
                    photoView.setScale(scale, motionEvent.getX(), motionEvent.getY(), true);
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }
            });
            photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

                // inBounds remembers whether the previous scale was at most 1, so the block below
                // runs only when the zoom crosses that threshold.
                private boolean inBounds = true;
                private static final float TRANSITION_SIZE = 1.0f;
                private float scale;
                @Override
                public void onMatrixChanged(RectF rect) {

                    scale = photoView.getScale();
                    // if we're moving from zoomed in to out, or vice versa
                    if (inBounds != scale <= TRANSITION_SIZE) {
                        // let the parent intercept edge swipes only when not zoomed in
                        photoView.setAllowParentInterceptOnEdge(scale <= TRANSITION_SIZE);

                        // Crossing the threshold scrolls the parent list back to its top.
                        ListView list = getParentListView();
                        if (list != null) {
                            list.smoothScrollToPosition(0);
                        }

                        // Unzoomed, the toolbar and page counter are drawn above the pager.
                        // Zoomed, the pager moves to the front so the image covers them.
                        if (scale <= TRANSITION_SIZE) {
                            if (toolbar != null) {
                                toolbar.bringToFront();
                            }
                            if (pageTextView != null) {
                                pageTextView.bringToFront();
                            }
                        } else if (viewPager != null) {
                            viewPager.bringToFront();
                        }
                        // The z-order change needs a new layout and redraw to take effect.
                        requestLayout();
                        invalidate();
                    }

                    // when scale is less than or equal to 1
                    inBounds = scale <= TRANSITION_SIZE;
                    // alpha is (1.1 - scale) * 10, clamped to 0..1. Scale 1.0 gives 1, scale 1.05
                    // gives 0.5, and 1.1 or more gives 0, so the controls fade out early in a
                    // zoom.
                    float alpha = (float)Math.max(0, Math.min((1.1 - scale) * 10, 1));

                    // Work is skipped when the toolbar already has this alpha.
                    if (toolbar != null && alpha != toolbar.getAlpha()) {
                        toolbar.setAlpha(alpha);
                        if (pageTextView != null) {
                            pageTextView.setAlpha(alpha);
                        }

                        ListView list = getParentListView();
                        if (list != null) {
                            for (int i = 0; i < list.getChildCount(); i++) {
                                View v = list.getChildAt(i);
                                // Every other row of the list fades while this view stays opaque.
                                if (v != CircularView.this) {
                                    v.setAlpha(alpha);
                                }
                            }
                            // The list background moves from white at alpha 0 to bg_gray at alpha
                            // 1. At alpha 0.5 each channel is halfway between the two colors.
                            int targetColor = getResources().getColor(R.color.bg_gray);
                            int startColor = Color.WHITE;
                            list.setBackgroundColor(Color.argb(0xff, (int) ((Color.red(targetColor) - Color.red(startColor)) * alpha) + Color.red(startColor),
                                    (int) ((Color.green(targetColor) - Color.green(startColor)) * alpha) + Color.green(startColor),
                                    (int) ((Color.blue(targetColor) - Color.blue(startColor)) * alpha) + Color.blue(startColor)));
                        }
                    }

                }
            });
            addView(photoView);

            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            // The spinner is centred over the photo.
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            setClipChildren(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Reports the swipe count, the one-based furthest page, and an integer percent of all
        // images. For example, position 4 of 10 images gives max_page 5 and 50 percent.
        super.onDetachedFromWindow();
        HashMap<String, Object> meta = new HashMap<String, Object>();
        meta.put("swipes", swipes);
        meta.put("max_page", maxPageViewed + 1);
        meta.put("percent_viewed", (int) (100f * (maxPageViewed + 1) / deal.circularImageData.size()));
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.CIRCULAR_PAGES_VIEWED, meta);
    }
}
