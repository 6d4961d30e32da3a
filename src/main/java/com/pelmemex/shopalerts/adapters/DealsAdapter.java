/*
 * Feeds a staggered grid with three kinds of row built from cached deal data: full-width banners
 * that flip through images, section header titles, and deal cards. Each constructor fills one
 * ordered item list, looking deals up by id or by criteria in the SharedData singleton. getView
 * hands each position to its item, which inflates or reuses a view through its own ButterKnife
 * holder. Card and banner taps run a server-sent action through ActionDispatcher when one is
 * present, and otherwise open deal or retailer screens and log analytics. Column width and count
 * are adapter fields that the items read while binding.
 */
package com.pelmemex.shopalerts.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.activities.RetailerActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;
import android.widget.Toast;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.RetailerLogoView;
import com.mivanex.android.widget.StaggeredGridView.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealsAdapter extends BaseAdapter {

    private static final String TAG = "DealsAdapter";

    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows in display order; each position maps to one item, and that item's view type decides
     * which recycled view it is given.
     */
    private List<DealsAdapterItem> dealsAdapterItems;
    /**
     * Kept so that refreshItems can rerun its deal criteria; it stays null for the id-list and
     * deal-list constructors.
     */
    private SAPI.Filter filter;
    /**
     * Width of one grid column in pixels. Deal cards divide it by the thumbnail aspect ratio, so
     * it should be set before rows are bound; while it is still 0, sized thumbnails get height 0.
     */
    private int columnWidthInPx;
    /**
     * Number of grid columns, used as the span of banner and header rows so that they cover the
     * full width.
     */
    private int columnCount;

    /**
     * Shows one deal card per id that SharedData resolves; a null or empty list leaves the adapter
     * empty.
     */
    public DealsAdapter(Context context, List<Long> dealIds) {
        init(context);
        addDealIdsToAdapter(dealIds);
    }

    /**
     * Shows one card per given deal, in list order.
     */
    public DealsAdapter(List<SAPI.Deal> deals, Context context) {
        init(context);
        addDealsToAdapter(deals);
    }

    /**
     * Deal criteria win over sections: when filter.dealCriteria is set, sections are ignored.
     * Otherwise each section adds, in order, an optional banner, an optional header and then its
     * deal cards. For example, a named section with a two-item banner and three deal ids yields
     * banner, header, card, card, card. A null filter leaves the list empty, and filter.sections
     * must be non-null when criteria are absent.
     */
    public DealsAdapter(Context context, SAPI.Filter filter) {
        init(context);
        this.filter = filter;
        if (filter != null) {
            if (filter.dealCriteria != null) {
                List<SAPI.Deal> deals = SharedData.getInstance().getDealsWithDealCriteria(filter.dealCriteria);
                addDealsToAdapter(deals);
            } else {
                ArrayList<SAPI.Section> sections = filter.sections;
                for (SAPI.Section section : sections) {
                    // Add a banner item if the section has banner items
                    if (section.banner != null && section.banner.items != null && section.banner.items.size() > 0) {
                        dealsAdapterItems.add(new BannerHeaderItem(section.banner));
                    }
                    // Add a section header item if the section has a name
                    if (!TextUtils.isEmpty(section.name)) {
                        dealsAdapterItems.add(new SectionHeaderItem(section));
                    }
                    // Convert the section's deal ids to deals and append them as deal cards
                    addDealIdsToAdapter(section.dealIds);
                }
            }

        }
    }

    /**
     * Shared setup for every constructor; the item list must exist before any add call.
     */
    private void init(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.dealsAdapterItems = new ArrayList<DealsAdapterItem>();
    }

    /**
     * Only criteria-based adapters are rebuilt, by clearing the list and querying SharedData
     * again. For the other constructors the list is left unchanged and the grid is only asked to
     * redraw.
     */
    public void refreshItems() {
        Log.v(TAG, "Request to update items");
        if (filter != null && filter.dealCriteria != null && dealsAdapterItems != null) {
            dealsAdapterItems.clear();
            List<SAPI.Deal> deals = SharedData.getInstance().getDealsWithDealCriteria(filter.dealCriteria);
            Log.v(TAG, String.format("Filter criteria update found %d deals", deals != null ? deals.size() : 0));
            addDealsToAdapter(deals);
        }
        notifyDataSetChanged();
    }

    public void setColumnWidth(int columnWidthInPx) {
        this.columnWidthInPx = columnWidthInPx;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Null or empty lists return before SharedData is queried; the deals it returns are appended
     * as cards in the order it gives them.
     */
    private void addDealIdsToAdapter(List<Long> dealIds) {
        if (dealIds == null || dealIds.size() == 0) {
            return;
        }
        List<SAPI.Deal> deals = SharedData.getInstance().getDealsWithDealIds(dealIds);
        addDealsToAdapter(deals);
    }

    private void addDealsToAdapter(List<SAPI.Deal> deals) {
        if (deals == null || deals.size() == 0) {
            return;
        }
        for (SAPI.Deal deal : deals) {
            dealsAdapterItems.add(new DealCardItem(deal));
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type per enum constant, three in total. Each item's getViewType returns its
        // constant's ordinal (BANNER 0, SECTION_HEADER 1, DEAL_CARD 2), which stays below this
        // count as the adapter contract requires, so recycled views are handed back to items of
        // the same kind.
        return DealsAdapterItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return dealsAdapterItems.get(position).getViewType();
    }

    private Context getContext() {
        return context;
    }

    public int getCount() {
        return dealsAdapterItems.size();
    }

    /**
     * Returns the position itself, boxed, rather than the deal; callers get no row data from it.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * The grid's parent is not passed on, so items inflate without attaching to it, and the grid
     * lays out the returned view itself.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return dealsAdapterItems.get(position).getView(convertView, null);
    }

    /**
     * Ids are positions, and refreshItems can put other deals at them, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * One deal card; it holds its deal and binds it to a reused or freshly inflated card view.
     */
    public class DealCardItem implements DealsAdapterItem {

        private final SAPI.Deal deal;

        public DealCardItem(SAPI.Deal deal) {
            this.deal = deal;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A non-null convertView comes from the same view type, so its tag is the card
            // ViewHolder stored when that view was first inflated.
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.waterfall_deal_card, parent);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            populateDealCard(viewHolder, deal);
            return convertView;
        }

        @Override
        public int getViewType() {
            return DealsAdapterItemType.DEAL_CARD.ordinal();
        }

        /**
         * Rebinds every widget and listener on each call, because the holder may have shown
         * another deal before; a null holder or deal leaves the view as it was.
         */
        private void populateDealCard(final ViewHolder viewHolder, final SAPI.Deal deal) {
            if (viewHolder == null || deal == null) {
                return;
            }
            // The home title is hidden but keeps its space when it is empty or the deal disables
            // actions. Expiry text is removed from layout when empty and falls back to the
            // text_light color when no custom color is given. A given color must be in a form that
            // Color.parseColor accepts, or binding throws.
            final boolean shouldShowHomeTitle = !TextUtils.isEmpty(deal.homeTitle) && !deal.disableActions;
            final boolean shouldShowExpiryText = !TextUtils.isEmpty(deal.expiryText);
            final boolean customExpiryTextColor = shouldShowExpiryText && !TextUtils.isEmpty(deal.expiryTextColor);
            viewHolder.tvExpiryText.setVisibility(shouldShowExpiryText ? View.VISIBLE : View.GONE);
            viewHolder.tvExpiryText.setText(deal.expiryText);
            viewHolder.tvExpiryText.setTextColor(customExpiryTextColor ? Color.parseColor(deal.expiryTextColor) : getContext().getResources().getColor(R.color.text_light));
            viewHolder.tvHomeTitle.setVisibility(shouldShowHomeTitle ? View.VISIBLE : View.INVISIBLE);
            viewHolder.tvHomeTitle.setText(deal.homeTitle);
            // The retailer is fetched from SharedData by id on each bind. The logo tap below runs
            // the deal's logoAction when it is set, and otherwise opens that retailer's page.
            SAPI.Retailer retailer = SharedData.getInstance().getRetailerById(deal.retailerId);
            viewHolder.ivRetailerPhoto.setRetailer(retailer);
            viewHolder.ivRetailerPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deal.logoAction != null) {
                        ActionDispatcher.from(((Activity) getContext())).run(deal.logoAction);
                    } else {
                        launchRetailerPage(deal);
                    }
                }
            });
            boolean likedByCurrentUser = SharedData.dealLikedByCurrentUser(deal);
            viewHolder.ivLike.setActivated(likedByCurrentUser);
            // Disabling actions hides the whole like and share footer.
            viewHolder.rlFooterContainer.setVisibility(deal.disableActions ? View.GONE : View.VISIBLE);
            viewHolder.tvNumberLikes.setText(Utils.formattedCount(deal.numLikes));
            if (!TextUtils.isEmpty(deal.thumbUrl)) {
                // Resolve Width and Height of dealThumbnail
                if (deal.thumbWidth != null && deal.thumbHeight != null && deal.thumbWidth > 0 && deal.thumbHeight > 0) {
                    // With both sizes known and positive, the view height becomes the column width
                    // divided by width/height. For example, a 400x200 thumbnail gives ratio 2.0,
                    // and a 300 px column then gives 150 px. The image's own size is passed to the
                    // view before loading.
                    int deal_thumb_width = deal.thumbWidth.intValue();
                    int deal_thumb_height = deal.thumbHeight.intValue();
                    float aspectRatio = deal_thumb_height > 0 ? (float) deal_thumb_width / (float) deal_thumb_height : 1.0f;
                    viewHolder.ivDealThumbnail.getLayoutParams().height = (int) (columnWidthInPx / aspectRatio);
                    viewHolder.ivDealThumbnail.setSize(deal.thumbWidth.intValue(), deal.thumbHeight.intValue());
                    ShopularPicasso.with(context).load(Utils.resolveUrl(deal.thumbUrl)).into(viewHolder.ivDealThumbnail);
                } else {
                    // When either size is missing or not positive, the view keeps whatever height
                    // and size it already has, which on a recycled card are the previous deal's.
                    ShopularPicasso.with(getContext()).load(Utils.resolveUrl(deal.thumbUrl)).into(viewHolder.ivDealThumbnail);
                }
            } else {
                // With no thumbnail, the view shrinks to a 1x1 size and any load still pending for
                // this reused view is cancelled, so an earlier deal's image cannot land in it;
                // then the drawable is cleared.
                viewHolder.ivDealThumbnail.setSize(1, 1);
                ShopularPicasso.with(getContext()).cancelRequest(viewHolder.ivDealThumbnail);
                viewHolder.ivDealThumbnail.setImageDrawable(null);
            }
            // Configure Tag Images if applicable
            viewHolder.ivTagLeft.setVisibility(View.INVISIBLE);
            viewHolder.ivTagCenter.setVisibility(View.INVISIBLE);
            viewHolder.ivTagRight.setVisibility(View.INVISIBLE);
            // All three tag slots were hidden first, so slots shown for a recycled card's earlier
            // deal disappear. Each tag key found in the shared tagImageInfos then loads into the
            // slot its alignment names, and unknown keys are skipped. Two tags with the same
            // alignment load into the same slot, and the later request replaces the earlier.
            if (deal.tagImages != null && deal.tagImages.size() > 0 && SharedData.getInstance().tagImageInfos != null) {
                for (String tagKey : deal.tagImages) {
                    SAPI.TagImageInfo tagImageInfo = SharedData.getInstance().tagImageInfos.get(tagKey);
                    if (tagImageInfo != null) {
                        ImageView ivTag = null;
                        switch (tagImageInfo.align) {
                            case LEFT:
                                ivTag = viewHolder.ivTagLeft;
                                break;
                            case CENTER:
                                ivTag = viewHolder.ivTagCenter;
                                break;
                            case RIGHT:
                                ivTag = viewHolder.ivTagRight;
                                break;
                            default:
                                // Any other alignment is logged and gets no slot.
                                Log.wtf(TAG, "Unknown TagImageAlignment found" + tagImageInfo.align.getValue());
                                ivTag = null;
                        }
                        if (ivTag != null) {
                            ShopularPicasso.with(context).load(tagImageInfo.url).into(ivTag);
                            ivTag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Implement Pressed state animation
            viewHolder.ivDealThumbnail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Dims the thumbnail on press and restores it on cancel or outside. ACTION_UP
                    // is left to the click handler, which restores the alpha after 500 ms.
                    // Returning false lets the touch go on to the click listener.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewHolder.ivDealThumbnail.setAlpha(0.75f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Fall through
                        case MotionEvent.ACTION_OUTSIDE:
                            viewHolder.ivDealThumbnail.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });

            viewHolder.ivDealThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Created on the UI thread inside onClick, so the delayed alpha reset also
                    // runs on that thread.
                    final Handler handler = new Handler();
                    viewHolder.ivDealThumbnail.setAlpha(0.75f);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.ivDealThumbnail.setAlpha(1f);
                        }
                    }, 500);
                    // A server-defined homeCardAction takes priority over opening the deal screen.
                    if (deal.homeCardAction != null) {
                        ActionDispatcher.from(((Activity) getContext())).run(deal.homeCardAction);
                    } else {
                        launchDealPage(deal);
                    }
                }
            });

            viewHolder.rlLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLikeButtonPress(viewHolder, deal);
                }
            });

            viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleShareButtonPress(deal);
                }
            });
        }


        /**
         * Circular deals that still have saved pages cannot be unliked from the card; a toast is
         * shown instead. Otherwise the liked flag flips and SharedData records it. The heart is
         * then refreshed, and the count text is redrawn from deal.numLikes, hidden when it is 0 or
         * less.
         */
        private void handleLikeButtonPress(final ViewHolder viewHolder, final SAPI.Deal deal) {
            if (deal != null) {
                if (deal.isCircular && deal.likedPages != null && deal.likedPages.size() > 0) {
                    Toast.makeText(getContext(), "To remove saved pages,\nview weekly ad", Toast.LENGTH_SHORT).show();
                } else {
                    deal.likedByCurrentUser = !deal.likedByCurrentUser;
                    SharedData.getInstance().setDealLikeStatus(deal.dealId, deal.likedByCurrentUser);
                    viewHolder.ivLike.setActivated(deal.likedByCurrentUser);
                    viewHolder.tvNumberLikes.setVisibility(deal.numLikes > 0 ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.tvNumberLikes.setText(Utils.formattedCount(deal.numLikes));
                    Toast.makeText(getContext(), deal.likedByCurrentUser ? "Deal saved" : "Deal unsaved", Toast.LENGTH_SHORT).show();
                }
            }
        }


        /**
         * Logs the share click and sends a growth-event request with fixed parameters and an empty
         * contacts list for the current user. It then opens the share intent for the deal.
         */
        private void handleShareButtonPress(SAPI.Deal deal) {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("view_source", "home_view");
            Analytics.logActivityForDeal(deal, Analytics.DealActivityType.SHARE_CLICKED, extras);
            // Record Growth Event
            HttpClient httpClient = new HttpClient();
            httpClient.get("record_send_growth_event")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("hack", 4)
                    .addParam("channel", 1)
                    .addParam("contacts_json", "[]")
                    .execute();
            getContext().startActivity(ShareIntent.get(deal));
        }

        /**
         * Logs both the general and the home-specific click events, then opens DealActivity with
         * the deal in the extra_deal extra.
         */
        private void launchDealPage(SAPI.Deal deal) {
            if (deal != null) {
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("view_source", "home_view");
                Analytics.logActivityForDeal(deal, Analytics.DealActivityType.DEAL_CLICKED, extras);
                Analytics.logActivityForDeal(deal, Analytics.DealActivityType.HOME_DEAL_CLICKED);
                getContext().startActivity(new Intent(getContext(), DealActivity.class).putExtra("extra_deal", deal));
            }
        }

        /**
         * Logs the click with the retailer and deal ids, then opens RetailerActivity with the
         * retailer looked up again from SharedData by the deal's retailerId.
         */
        private void launchRetailerPage(SAPI.Deal deal) {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("retailer_id", deal.retailerId);
            extras.put("deal_id", deal.dealId);
            extras.put("view_source", "home_view");
            Analytics.logActivity(Analytics.ActivityType.RETAILER_CLICKED, extras);
            SAPI.Retailer retailer = SharedData.getInstance().getRetailerById(deal.retailerId);
            context.startActivity(new Intent(context, RetailerActivity.class).putExtra("retailer", retailer));
        }


        /**
         * Holds the card's child views; ButterKnife fills it from the inflated layout once per
         * view, and it is reused across binds.
         */
        public class ViewHolder {
            @InjectView(R.id.rlDealCard)
            RelativeLayout rlDealCard;
            @InjectView(R.id.ivRetailerPhoto)
            RetailerLogoView ivRetailerPhoto;
            @InjectView(R.id.ivTagLeft)
            ImageView ivTagLeft;
            @InjectView(R.id.ivTagCenter)
            ImageView ivTagCenter;
            @InjectView(R.id.ivTagRight)
            ImageView ivTagRight;
            @InjectView(R.id.ivDealThumbnail)
            AspectRatioImageView ivDealThumbnail;
            @InjectView(R.id.tvHomeTitle)
            TextView tvHomeTitle;
            @InjectView(R.id.tvExpiryText)
            TextView tvExpiryText;
            @InjectView(R.id.rlFooterContainer)
            RelativeLayout rlFooterContainer;
            @InjectView(R.id.rlLikes)
            RelativeLayout rlLikes;
            @InjectView(R.id.ivLike)
            ImageView ivLike;
            @InjectView(R.id.tvNumberLikes)
            TextView tvNumberLikes;
            @InjectView(R.id.ivShare)
            ImageView ivShare;

            private ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * A full-width row that flips through a banner's images.
     */
    public class BannerHeaderItem implements DealsAdapterItem {

        private final SAPI.Banner banner;

        public BannerHeaderItem(SAPI.Banner banner) {
            this.banner = banner;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.waterfall_banner, parent);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            configureBanner(banner, viewHolder.vfBanner);
            return convertView;
        }

        /**
         * Rebuilds the flipper on every bind: it sets the layout span, adds one image per banner
         * item, then starts auto-flipping when there are two or more items. A null or empty banner
         * leaves the flipper untouched.
         */
        private void configureBanner(SAPI.Banner banner, ViewFlipper vf) {
            if (banner == null || banner.items == null || banner.items.size() <= 0) {
                return;
            }
            // A null itemSwitchTime gives 3 seconds, which becomes a flip interval of 3000 ms
            // below.
            int switchTimeInSec = (int) (banner.itemSwitchTime != null ? banner.itemSwitchTime : 3);

            // The span equals columnCount so the banner covers every column; it is set on each
            // bind, so a recycled banner picks up the current columnCount.
            StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.span = columnCount;
            vf.setLayoutParams(lp);

            // A recycled flipper still holds the images of its previous binding
            vf.removeAllViews();
            ViewGroup.LayoutParams imageLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (final SAPI.BannerItem bannerItem : banner.items) {
                AspectRatioImageView iv = new AspectRatioImageView(context);
                iv.setLayoutParams(imageLp);
                // Each image gets size 320 by the banner height, or 100 when height is null;
                // FIT_XY stretches the loaded picture to the view's bounds.
                iv.setSize(320, banner.height != null ? banner.height.intValue() : 100);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items without an action ignore taps.
                        if (bannerItem != null && bannerItem.action != null) {
                            ActionDispatcher.from(((Activity) getContext())).run(bannerItem.action);
                        }
                    }
                });
                ShopularPicasso.with(context).load(bannerItem.imageUrl).into(iv);
                vf.addView(iv);
            }
            // A single image stays still; with more, the flipper slides each one in from the right
            // and out to the left at the switch interval.
            if (banner.items.size() > 1) {
                vf.setFlipInterval(switchTimeInSec * 1000);
                vf.setInAnimation(context, R.anim.banner_right_slide_in);
                vf.setOutAnimation(context, R.anim.banner_left_slide_out);
                vf.startFlipping();
            }
        }

        @Override
        public int getViewType() {
            return DealsAdapterItemType.BANNER.ordinal();
        }

        public class ViewHolder {

            @InjectView(R.id.vfBanner)
            ViewFlipper vfBanner;

            private ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * A full-width row showing a section's name.
     */
    public class SectionHeaderItem implements DealsAdapterItem {

        private final SAPI.Section section;

        public SectionHeaderItem(SAPI.Section section) {
            this.section = section;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.waterfall_section_header, parent);
                // The span is set only when the view is first inflated, so a reused header keeps
                // the columnCount it had at inflation.
                StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.span = columnCount;
                convertView.setLayoutParams(lp);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // Text is always set, even to an empty string, so a reused header drops the previous
            // section's name.
            if (!TextUtils.isEmpty(section.name)) {
                viewHolder.tvSectionHeader.setText(section.name);
            } else {
                viewHolder.tvSectionHeader.setText("");
            }
            return convertView;
        }

        @Override
        public int getViewType() {
            return DealsAdapterItemType.SECTION_HEADER.ordinal();
        }

        public class ViewHolder {

            @InjectView(R.id.tvSectionHeader)
            TextView tvSectionHeader;

            private ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }


    /**
     * Ordinals serve as the view type ids that items return, and the number of constants is the
     * count from getViewTypeCount.
     */
    public enum DealsAdapterItemType {
        BANNER,
        SECTION_HEADER,
        DEAL_CARD
    }

    /**
     * One row: it builds or rebinds its view from a possibly recycled convertView, and reports the
     * view type that view belongs to.
     */
    public interface DealsAdapterItem {
        public View getView(View convertView, ViewGroup parent);
        int getViewType();
    }
}
