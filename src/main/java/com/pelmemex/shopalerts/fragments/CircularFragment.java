/*
 * Shows the pages of one deal's circular as zoomable images in a ViewPager, with a toolbar holding
 * the expiry text and a save-page button, and a comment view. activePages maps pager positions to
 * image indices: either all pages, or only the deal's liked pages when showSaved is set.
 * resetActivePages rebuilds it and refreshes the pager, menu, title and button, and the adapter
 * reads it for each page. The save button adds or removes the current image index in
 * deal.likedPages, and the menu item flips showSaved. onCreate takes the deal from shared data and
 * requests its data, whose comments fill the comment view.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.views.CommentView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CircularFragment extends Fragment {
    private static final String ARG_DEAL_ID = "deal_id";
    private static final String ARG_SHOW_SAVED = "show_saved";

    /**
     * Stores only the deal id; show_saved is read in onCreate with false as its default.
     */
    public static CircularFragment newInstance(Long dealId) {
        CircularFragment fragment = new CircularFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DEAL_ID, dealId);
        fragment.setArguments(args);
        return fragment;
    }

    private Long dealId;
    private SAPI.Deal deal;
    private boolean showSaved = false;
    private OnFragmentInteractionListener mListener;
    private SAPI.DealDataResponse dealDataResponse;

    /**
     * Image indices into deal.circularImageData, in order; pager position p shows image
     * activePages.get(p).
     */
    private ArrayList<Long> activePages;

    @InjectView(R.id.circular_view_pager) public ViewPager viewPager;
    @InjectView(R.id.circular_scroll_view) public ScrollView scrollView;
    @InjectView(R.id.circular_toolbar_layout) public View toolbarLayout;
    @InjectView(R.id.circular_expiry_textview) public TextView expiryTextView;
    @InjectView(R.id.circular_save_page_button) public Button savePageButton;
    @InjectView(R.id.circular_commentview) public CommentView commentView;

    public CircularFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, dealId and deal stay null.
        if (getArguments() != null) {
            dealId = getArguments().getLong(ARG_DEAL_ID);
            deal = SharedData.getInstance().getDeal(dealId);
            showSaved = getArguments().getBoolean(ARG_SHOW_SAVED, false);
        }
        setHasOptionsMenu(true);

        // Get Deal Data
        new HttpClient().get("collection_data")
                .addParam("user_id", User.sharedUser().getUserId())
                .addParam("deal_ids", dealId)
                .execute(new HttpClient.SuccessCallback() {
                    @Override public void onSuccess(HttpClient.Result result) {
                        try {
                            // The response object is keyed by the deal id as a string, so deal 42
                            // is read from key 42. A JSONException is caught and printed, and
                            // nothing is done on a failure response.
                            JSONObject dealData = result.responseJson().getJSONObject(Long.toString(dealId));
                            dealDataResponse = SAPI.DealDataResponse.fromJson(dealData);
                            // SAPI.Comment reads the same text and user fields as the deal's comments.
                            commentView.setComments(SAPI.Comment.fromJson(dealData.optJSONArray("comments")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override public void onFailure(HttpClient.Result result) {

                    }
                });

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_circular, container, false);
        ButterKnife.inject(this, view);

        // Runs before the adapter is set, so it skips notifyDataSetChanged here but still fills
        // activePages and sets the title and button state.
        resetActivePages();

        // Any touch on the scroll view hides the keyboard opened for the comment view; returning
        // false lets the scroll view still handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentView.getWindowToken(), 0);
                return false;
            }
        });

        // Draws the toolbar above the pager; requestLayout and invalidate make the new child order
        // take effect.
        toolbarLayout.bringToFront();
        toolbarLayout.requestLayout();
        toolbarLayout.invalidate();

        Point size = new Point();
        final TypedArray styledAttributes =
                getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager fills the screen height less the theme's action bar size, for example 1920
        // minus 168 gives 1752 px; getDimension returns 0 when the attribute is missing. The
        // params object is changed in place and applies at the next layout.
        params.height = (int) (size.y - styledAttributes.getDimension(0, 0));
        styledAttributes.recycle();

        viewPager.setAdapter(new CircularPagerAdapter());
        // Keeps two pages on each side of the current one, so up to five PhotoViews are live.
        viewPager.setOffscreenPageLimit(2);
        // Each page change refreshes the button state and the page count subtitle.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                updateSavePageButton();
                updateTitle();
            }
        });

        expiryTextView.setTypeface(Fonts.AVENIR_LIGHT);
        expiryTextView.setPaintFlags(expiryTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // A null colour falls back to a grey; any other value must be a string Color.parseColor
        // accepts, or it throws IllegalArgumentException.
        String expiryTextColor = (deal.expiryTextColor != null ? deal.expiryTextColor : "#8C8C8C");
        expiryTextView.setTextColor(Color.parseColor(expiryTextColor));
        String expiryText = (deal.expiryText != null ? deal.expiryText : "");
        expiryTextView.setText(expiryText);

        savePageButton.setTypeface(Fonts.AVENIR_LIGHT);
        savePageButton.setPaintFlags(expiryTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        updateSavePageButton();

        commentView.setDealId(dealId);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Rebuilt after each invalidateOptionsMenu, so the title reads VIEW ALL in the saved view
        // and otherwise shows the liked count, for example SAVED (3).
        int numSavedPages = (deal.likedPages == null ? 0 : deal.likedPages.size());
        MenuItem itemShowSaved = menu.add((showSaved ? "VIEW ALL" : "SAVED (" + numSavedPages + ")"));
        itemShowSaved.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The item is disabled when no pages are saved, so the saved view cannot be entered with
        // zero pages; in the saved view it always leads back to all pages.
        itemShowSaved.setEnabled(showSaved || (deal.likedPages != null && deal.likedPages.size() > 0));
        itemShowSaved.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // resetActivePages invalidates the menu, so the title and enabled state are
                // rebuilt for the new mode.
                showSaved = !showSaved;
                resetActivePages();
                return true;
            }
        });
    }

    private void resetActivePages() {
        activePages = new ArrayList<Long>();

        // Indices run over every image as long values, and contains boxes each to Long to match
        // the stored entries. With five images and likedPages [1, 3], the saved view gives
        // activePages [1, 3] and the full view gives [0, 1, 2, 3, 4].
        for(long index = 0; index < deal.circularImageData.size(); index++) {
            if(!showSaved || (deal.likedPages != null && deal.likedPages.contains(index))) {
                activePages.add(index);
            }
        }
        if(viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            // The pager content changed, so the scroll view returns to the top.
            scrollView.smoothScrollTo(0, 0);
        }
        getActivity().invalidateOptionsMenu();
        updateTitle();
        updateSavePageButton();
    }

    private void updateTitle() {
        if(getActivity().getActionBar() != null) {
            // The title names the deal's store, or the deal when its store is not loaded.
            SAPI.Retailer retailer = SharedData.getInstance().getRetailerForDeal(deal);
            getActivity().getActionBar().setTitle(retailer != null ? retailer.name : deal.title);
            // Pager positions are zero-based, so position 1 of five active pages shows 2 of 5.
            int page = viewPager.getCurrentItem() + 1;
            getActivity().getActionBar().setSubtitle(page + " of " + activePages.size());
        }
    }

    private void updateSavePageButton() {
        // The pager position is mapped through activePages to an image index before likedPages is
        // checked.
        boolean liked = (deal.likedPages != null && deal.likedPages.contains(activePages.get(viewPager.getCurrentItem())));

        int drawableId = (liked ?
                R.drawable.action_bar_cancel :
                R.drawable.action_bar_check);
        savePageButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        String caption = (liked ? "UNSAVE PAGE" : "SAVE PAGE");
        savePageButton.setText(caption);
    }

    @OnClick(R.id.circular_save_page_button)
    public void savePageButtonClicked(Button button) {
        // The current pager position is turned into its image index, which is the value likedPages
        // stores.
        long page = activePages.get(viewPager.getCurrentItem());
        boolean liked = (deal.likedPages != null && deal.likedPages.contains(page));

        if(liked) {
            // page is a primitive long, so this call boxes it and resolves to remove(Object),
            // removing the value rather than an index.
            deal.likedPages.remove(page);
        } else {
            if(deal.likedPages == null) {
                deal.likedPages = new ArrayList<Long>();
            }
            deal.likedPages.add(page);
        }

        // activePages is not rebuilt here, so in the saved view an unsaved page stays shown until
        // the mode is toggled; invalidating the menu updates the saved count.
        updateSavePageButton();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Forwards to the listener only when the host activity implements it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener is tolerated: the ClassCastException is
        // swallowed and mListener stays null.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Each page is a PhotoView used as its own page object. Views released by destroyItem are
     * queued in recycleViews, and instantiateItem reuses them instead of building new ones.
     */
    public class CircularPagerAdapter extends PagerAdapter {
        public LinkedList<PhotoView> recycleViews = new LinkedList<PhotoView>();

        private PhotoView initializePhotoView() {
            final PhotoView photoView = new PhotoView(getActivity());
            // Fixed scale steps: 1 is the fitted size, 2 the double-tap zoom and 3 the largest
            // zoom allowed.
            photoView.setPadding(0, Utils.dpToPx(48), 0, Utils.dpToPx(96));
            photoView.setMinimumScale(1);
            photoView.setMediumScale(2);
            photoView.setMaximumScale(3);

            photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override public boolean onDoubleTap(MotionEvent e) {
                    // A double tap zooms to the medium scale at the tap point only from exactly
                    // scale 1; any other scale, such as 2.5, returns to 1.
                    float newScale = 1;
                    if(photoView.getScale() == 1) {
                        newScale = photoView.getMediumScale();
                    }
                    photoView.setScale(newScale, e.getX(), e.getY(), true);
                    return true;
                }

                @Override public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                private float scale;
                private boolean inBounds = true;
                private static final float TRANSITION_SIZE = 1f;

                // inBounds remembers whether the last scale was at most 1, so the view swap below
                // runs only when the zoom crosses that line.
                @Override public void onMatrixChanged(RectF rect) {
                    scale = photoView.getScale();

                    if(inBounds != (scale <= 1)) {
                        // At scale 1 or less, the parent pager may take drags at the image edge to
                        // change page; while zoomed, the PhotoView keeps them for panning. The
                        // toolbar is brought to the front when not zoomed, and the pager when
                        // zoomed.
                        photoView.setAllowParentInterceptOnEdge((scale <= 1));
                        scrollView.smoothScrollTo(0, 0);

                        View visibleView = (scale <= 1 ? toolbarLayout : viewPager);
                        visibleView.bringToFront();
                        visibleView.requestLayout();
                        visibleView.invalidate();
                    }

                    inBounds = (scale <= 1);
                    // Alpha is (1.1 minus scale) times 10, clamped to 0..1. Scale 1 gives 1, 1.05
                    // gives 0.5, and 1.1 or more gives 0, so the toolbar and comments fade over
                    // the first tenth of zoom.
                    final float alpha = (float) Math.max(0, Math.min((1.1 - scale) * 10, 1));

                    toolbarLayout.setAlpha(alpha);
                    commentView.setAlpha(alpha);
                }
            });

            return photoView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView;
            // A recycled view is still a child of the container, so only newly built views are
            // added.
            if(recycleViews.peek() != null) {
                photoView = recycleViews.pop();
            } else {
                photoView = initializePhotoView();
                container.addView(photoView);
            }

            // The pager position is mapped to an image index, and an image with an empty url is
            // not loaded.
            int currentPage = activePages.get(position).intValue();
            SAPI.CircularImageData circularImageData = deal.circularImageData.get(currentPage);

            if(!TextUtils.isEmpty(circularImageData.url)) {
                ShopularPicasso.with(getActivity())
                        .load(circularImageData.url)
                        .into(photoView);
            }

            return photoView;
        }

        /**
         * Detaches every queued view from its parent and empties the queue before the pager
         * refreshes, so the pages after a change are built fresh.
         */
        @Override public void notifyDataSetChanged() {
            for(View v : recycleViews) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            recycleViews.clear();

            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoView photoView = (PhotoView) object;
            recycleViews.offer(photoView);
        }

        /**
         * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
         * since positions may now map to different images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return activePages.size();
        }

        /**
         * Each page object is the PhotoView itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object cachedObject) {
            return view == cachedObject;
        }
    }

}
