/*
 * Feeds a sticky-header staggered grid of deals from one ordered list of Item objects, where each
 * list index is the adapter position. The constructors build that list from deal ids, a ready deal
 * list, or a filter with optional sections. They add banner, section-header and deal-card items in
 * display order, and addTopHeader can later put a custom view at index 0. RecyclerView asks each
 * item for its view type and lets the item bind its own holder. The sticky-header methods read
 * titles and header flags from the same list, and refreshDeals rebuilds it from the filter
 * criteria.
 */
package com.pelmemex.shopalerts.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.core.AppConfig;
import com.pelmemex.shopalerts.core.SessionTracker;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.DisplayUtils;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.RetailerTracker;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;
import com.pelmemex.shopalerts.networking.ApiRequest;
import com.pelmemex.shopalerts.views.CustomFontTextView;
import com.pelmemex.shopalerts.views.RetailerLogoView;
import com.pelmemex.shopalerts.views.StickyStaggeredGridView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for the deals recycler view
 */
public class RecyclerDealsAdapter extends StickyStaggeredGridView.StickyHeaderAdapter {
    /**
     * Source of resources and the target of startActivity. Click handlers cast it to Activity, so
     * clicks on logos, cards and banners need an Activity context.
     */
    private Context context;
    /**
     * Set as soon as the filter has any section, even one with an empty title; hasSections reports
     * it.
     */
    private boolean sectioned;
    /**
     * Turns true when a dismissible banner is added; hasDismissibleBanner reports it.
     */
    private boolean bannerDismissible;

    /**
     * Each constant's ordinal is the int view type that items return, and onCreateViewHolder turns
     * that int back into a constant with values(). The two therefore stay consistent whatever the
     * order of the constants.
     */
    public enum ViewType {
        IMAGE_BANNER,
        TEXT_BANNER,
        SECTION_HEADER,
        DEAL_CARD,
        CUSTOM_VIEW_TOP_HEADER,
    }

    /**
     * Screen name sent as view_source with deal analytics and with retailer visits.
     */
    private String viewSource;
    private int positionOffset;
    /**
     * Running position given to each new DealItem, continuing across sections. With sections of 3
     * and 2 deals, the cards get 0 to 2 and then 3 to 4. Only refreshDeals resets it.
     */
    private int dealIndex;
    /**
     * Single caller-supplied view that the top header row shows; it is used as is, not inflated.
     */
    private View topHeader;
    /**
     * Told when a dismissible banner is added or a text banner is dismissed; it stays null until
     * setBannerListener is called.
     */
    private StickyStaggeredGridView.HeaderChangeListener bannerListener;

    // Create adapter to show deals with certain Ids
    public RecyclerDealsAdapter(final Context context, final List<Long> ids, final SAPI.Banner banner,
                                final String viewSource) {
        // The banner appears only if at least one deal loads, because addDeals returns before
        // adding it when the deal list is empty.
        this.initialize(context, viewSource);
        this.loadDealsByIds(ids, null, banner);
    }

    // Create adapter to show specified deal list
    public RecyclerDealsAdapter(final List<SAPI.Deal> deals, Context context, String viewSource) {
        this.initialize(context, viewSource);
        this.viewSource = viewSource;
        // Cards are numbered from 0 in list order, with no banner and no section titles.
        this.addDeals(deals, null, null);
    }

    /**
     * Must run first in every constructor, because it creates the item list that every other
     * method adds to.
     */
    private void initialize(final Context context, final String viewSource) {
        this.context = context;
        this.viewSource = viewSource;
        this.items = new ArrayList<>();
    }

    /**
     * Kept for refreshDeals, which reloads deals from its criteria; it stays null for the id and
     * list constructors.
     */
    private SAPI.DealFilter filter;

    // Create adapter for a deal filter
    public RecyclerDealsAdapter(Context context, SAPI.DealFilter filter, SAPI.Banner banner) {
        // The banner is added before any section, so it takes position 0 when present.
        // bannerListener is still null during construction, so onHeaderAdded is not called for it.
        this.initialize(context, getScreenName(filter));
        this.addBanner(banner);
        this.filter = filter;
        if (filter != null) {
            // Sections take priority: the criteria are read only when the filter has no sections.
            if (filter.sections != null && !filter.sections.isEmpty()) {
                for (SAPI.Section section : filter.sections) {
                    this.sectioned = true;
                    // A section without a title gets no header item, but its deals are still
                    // added, and those cards carry that empty title.
                    if (!TextUtils.isEmpty(section.title)) {
                        SectionItem sectionItem = new SectionItem(section);
                        this.items.add(sectionItem);
                    }
                    // Passing the section lets each card keep the section title, which
                    // getSectionTitle then returns for that card's position.
                    loadDealsByIds(section.dealIds, section, null);
                }
            } else {
                if (filter.criteria != null) {
                    this.addDeals(AppConfig.getInstance().getDeals(filter.criteria), null, null);
                }
            }
        }
    }

    /**
     * Maps the filter type to an analytics screen name; a null filter, a null type or any other
     * type yields unknown.
     */
    private String getScreenName(SAPI.DealFilter filter) {
        if (filter != null && filter.type != null) {
            switch (filter.type) {
                case ALL:
                    return "home_view";
                case SAVED_DEALS:
                    return "saved_deals_view";
                case CIRCULARS:
                    return "circulars_tab";
                case BLACK_FRIDAY:
                    return "black_friday_tab";
                case CYBER_MONDAY:
                    return "cyber_monday_tab";
            }
        }
        return "unknown";
    }

    public void setBannerListener(StickyStaggeredGridView.HeaderChangeListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Replaces the stored view on every call, but inserts a TopHeaderItem only when position 0 is
     * not one already, so repeated calls keep a single header row. Existing items shift down by
     * one, which moves a banner to position 1. No notify call is made here.
     */
    public void addTopHeader(final View customView) {
        topHeader = customView;
        if (this.items.isEmpty() || this.items.get(0).getViewType() != ViewType.CUSTOM_VIEW_TOP_HEADER.ordinal()) {
            // Add the new top header
            this.items.add(0, new TopHeaderItem());
        }
    }

    public void setPositionOffset(int positionOffset) {
        this.positionOffset = positionOffset;
    }

    private void loadDealsByIds(List<Long> dealIds, SAPI.Section section, SAPI.Banner banner) {
        // Null or empty id lists add nothing at all, not even the banner.
        if (dealIds == null || dealIds.size() == 0) {
            return;
        }
        List<SAPI.Deal> deals = SharedData.getInstance().getDealsWithDealIds(dealIds);
        this.addDeals(deals, section, banner);
    }

    /**
     * Each deal gets the next dealIndex value and the section title as its source. A banner, when
     * given, is placed just before this batch of deals.
     */
    private void addDeals(final List<SAPI.Deal> deals,
                          final SAPI.Section section,
                          final SAPI.Banner banner) {
        if (deals == null || deals.size() == 0) {
            return;
        }

        addBanner(banner);
        for (SAPI.Deal deal : deals) {
            // Post-increment: this card takes the current value and the next card gets one more.
            int index = RecyclerDealsAdapter.this.dealIndex++;
            DealItem item = new DealItem(deal, index, section == null ? null : section.title);
            this.items.add(item);
        }
    }

    /**
     * An image URL wins over text, so a banner with both shows only the image. One with neither
     * adds no row but can still set the dismissible flag. The listener hears of it only if it is
     * already set at this point.
     */
    private void addBanner(SAPI.Banner banner) {
        if (banner != null) {
            if (banner.imageUrl != null) {
                this.items.add(new ImageBannerItem(banner));
            } else if (!TextUtils.isEmpty(banner.text)) {
                this.items.add(new TextBannerItem(banner));
            }
            if (banner.dismissible) {
                this.bannerDismissible = true;
                if (this.bannerListener != null) {
                    bannerListener.onHeaderAdded();
                }
            }
        }
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * A deal card returns its section title and a section header its own title, while banners and
     * the top header return null.
     */
    public CharSequence getSectionTitle(final int position) {
        return items.get(position).getTitle();
    }

    public boolean isHeaderAt(final int position) {
        // Only SectionItem reports true.
        return items.get(position).isHeader();
    }

    /**
     * Binds the given holder as the banner at position 0. If position 0 holds anything else, such
     * as a top header or a deal, nothing happens. The holder must match the banner's kind, because
     * the item casts it.
     */
    public void bindBanner(RecyclerView.ViewHolder bannerTemplate) {
        if (!this.items.isEmpty() && items.get(0) instanceof BannerItem) {
            BannerItem item = (BannerItem) items.get(0);
            item.bindBanner(bannerTemplate);
        }
    }

    /**
     * Uses the title of whatever item sits at position, so a deal position yields its section
     * title. The holder must be a SectionHeaderViewHolder.
     */
    public void bindTitleAt(final RecyclerView.ViewHolder headerViewHolder, final int position) {
        this.setHeaderText(headerViewHolder, items.get(position).getTitle());
    }

    private void setHeaderText(RecyclerView.ViewHolder viewHolder, CharSequence title) {
        ((SectionHeaderViewHolder) viewHolder).tvSectionHeader.setText(title);
    }

    public boolean hasSections() {
        return this.sectioned;
    }

    public boolean hasDismissibleBanner() {
        return this.bannerDismissible;
    }

    public RecyclerView.ViewHolder createSectionHeaderViewHolder(ViewGroup parent) {
        // Uses the SECTION_HEADER ordinal, so the holder comes from the same inflation path as
        // list rows.
        return this.onCreateViewHolder(parent, ViewType.SECTION_HEADER.ordinal());
    }

    /**
     * Builds a holder for whatever sits at position 0, or returns null for an empty list. Going
     * through createViewHolder also records the view type on the holder.
     */
    public RecyclerView.ViewHolder createLeadingViewHolder(ViewGroup parent) {
        return this.items.isEmpty() ?
                null :
                this.createViewHolder(parent, items.get(0).getViewType());
    }

    /**
     * The API record is sent only when logEventOnce returns true for the id's string key. A null
     * campaign id skips both the event and the request.
     */
    private void recordBannerView(final Long bannerId) {
        if (bannerId != null) {
            if (AnalyticsTracker.logEventOnce(SAPI.AnalyticsEvent.HOME_BANNER_SHOWN, new HashMap<String, Object>() {{
                put("campaign_id", bannerId);
            }}, bannerId.toString())) {
                // Record with the API
                new ApiRequest().endpoint("record_viewed_banner")
                        .param("user_id", User.sharedUser().getUserId())
                        .param("token", User.sharedUser().getSessionToken())
                        .param("campaign_id", bannerId).send();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Turns the int back into a constant through values(); a type outside the enum throws
        // ArrayIndexOutOfBoundsException.
        switch (ViewType.values()[viewType]) {
            case DEAL_CARD: {
                final View view = inflater.inflate(R.layout.waterfall_deal_card, parent, false);
                viewHolder = new DealCardViewHolder(view);
            }
            break;

            case SECTION_HEADER: {
                final View view = inflater.inflate(R.layout.waterfall_section_header, parent, false);
                viewHolder = new SectionHeaderViewHolder(view);
            }
            break;

            case CUSTOM_VIEW_TOP_HEADER: {
                // Wraps the stored topHeader view instead of inflating one, so every holder of
                // this type gets that same view.
                viewHolder = new CustomViewHolder(this.topHeader);
            }
            break;

            case IMAGE_BANNER: {
                final View view = inflater.inflate(R.layout.image_banner, parent, false);
                viewHolder = new ImageBannerViewHolder(view);
            }
            break;

            case TEXT_BANNER: {
                final View view = inflater.inflate(R.layout.text_banner, parent, false);
                viewHolder = new TextBannerViewHolder(view);
            }
            break;
        }

        return viewHolder;
    }

    @Override
    public void getItemOffsets(Rect outRect, RecyclerView.ViewHolder holder, int spacing) {
        if (holder instanceof CustomViewHolder) {
            return;
        }
        if (holder instanceof ImageBannerViewHolder || holder instanceof TextBannerViewHolder) {
            outRect.bottom = spacing;
            return;
        }
        if (!(holder instanceof SectionHeaderViewHolder)) {
            outRect.left = spacing;
        }
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each item casts the holder to its own kind. This works because getItemViewType reads the
        // type from the same item at that position.
        items.get(position).bindViewHolder(holder);
    }


    /**
     * Full-width row for the custom top header; it has no title and is not a sticky header.
     */
    public class TopHeaderItem implements Item {
        @Override
        public int getViewType() {
            return ViewType.CUSTOM_VIEW_TOP_HEADER.ordinal();
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder headerViewHolder) {
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                    );
            // Full span makes the row cross every column of the staggered grid instead of taking
            // one.
            params.setFullSpan(true);

            headerViewHolder.itemView.setLayoutParams(params);
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public boolean isHeader() {
            return false;
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvSectionHeader)
        CustomFontTextView tvSectionHeader;

        public SectionHeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * One deal card. position is the dealIndex taken when the card was added, and source is its
     * section title, or null outside sections.
     */
    public class DealItem extends BaseItem implements Item {
        private final int position;
        private final SAPI.Deal deal;
        private String source;

        public DealItem(SAPI.Deal deal, int position, String source) {
            this.deal = deal;
            this.position = position;
            this.source = source;
        }

        @Override
        public int getViewType() {
            return ViewType.DEAL_CARD.ordinal();
        }

        @Override
        public void bindViewHolder(final RecyclerView.ViewHolder holder) {
            if (holder == null || deal == null) {
                return;
            }

            // Runs on every bind, so scrolling a card back into view reports its position again.
            SessionTracker.trackDealPosition(position);

            final DealCardViewHolder dealHolder = (DealCardViewHolder) holder;
            // The title shows only when it is present and actions are enabled. When hidden it
            // becomes INVISIBLE, which, unlike GONE, keeps its space in the layout.
            final boolean setTitle = !TextUtils.isEmpty(deal.homeTitle) && !deal.disableActions;
            final boolean setExpiry = !TextUtils.isEmpty(deal.expiryText);
            final boolean setExpiryTextColor = setExpiry && !TextUtils.isEmpty(deal.expiryTextColor);
            dealHolder.tvExpiryText.setVisibility(setExpiry ? View.VISIBLE : View.GONE);
            dealHolder.tvExpiryText.setText(deal.expiryText);
            // expiryTextColor must be a string that Color.parseColor accepts, such as #RRGGBB, or
            // parsing throws. Without one the medium gray resource is applied, which also resets a
            // recycled holder.
            dealHolder.tvExpiryText.setTextColor(setExpiryTextColor ? Color.parseColor(deal.expiryTextColor) : getContext().getResources().getColor(R.color.text_medium_gray));

            // Set title
            dealHolder.tvHomeTitle.setVisibility(setTitle ? View.VISIBLE : View.INVISIBLE);
            dealHolder.tvHomeTitle.setText(deal.homeTitle);

            // Set logo. The listener is cleared first, so a recycled holder does not keep the
            // previous deal's logo action when this deal has none.
            dealHolder.ivRetailerPhoto.setOnClickListener(null);
            if (deal.hideLogo) {
                dealHolder.ivRetailerPhoto.setRetailer(null);
            } else {
                // The retailer is looked up in SharedData by id on each bind.
                dealHolder.ivRetailerPhoto.setRetailer(SharedData.getInstance().getRetailerById(deal.retailerId));
                // Run the deal's logo action on click, if it has one
                if (deal.logoAction != null) {
                    dealHolder.ivRetailerPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is read from this deal when clicked, and the context must
                            // be an Activity for the cast.
                            ActionDispatcher.from((Activity) RecyclerDealsAdapter.this.getContext()).run(deal.logoAction);
                        }
                    });
                }
            }

            dealHolder.rlDealInfo.setVisibility(deal.disableActions ? View.GONE : View.VISIBLE);
            // Set cashback, and adjust container paddings accordingly
            final int distance = Utils.dpToPx(8);
            if (!TextUtils.isEmpty(deal.cashbackText)) {
                dealHolder.tvCashBack.setText(deal.cashbackText);
                dealHolder.tvCashBack.setVisibility(View.VISIBLE);
                dealHolder.rlDealInfo.setPadding(0, 0, 0, distance);
            } else {
                dealHolder.tvCashBack.setVisibility(View.GONE);
                dealHolder.rlDealInfo.setPadding(0, distance, 0, distance);
            }

            // Cleared first, so a recycled holder does not keep the previous card's icon text.
            dealHolder.tvDealIcon.setText(null);
            if (deal.dealIconType != null) {
                // The icon is drawn to the left of the text.
                dealHolder.tvDealIcon.setCompoundDrawablesWithIntrinsicBounds(getIconResource(deal.dealIconType), 0, 0, 0);
                // Alpha 256 * 0.82 = 209.92 is cast to 209 out of 255, about 82% opaque.
                dealHolder.tvDealIcon.getCompoundDrawables()[0].setAlpha((int) (256 * 0.82f));
                if (deal.dealIconText != null) {
                    dealHolder.tvDealIcon.setText(deal.dealIconText);
                }
            } else {
                dealHolder.tvDealIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Sets the final visibility of the info row: shown when there is expiry text or an
            // icon type, hidden otherwise, whatever disableActions set above.
            if (!setExpiry && deal.dealIconType == null) {
                dealHolder.rlDealInfo.setVisibility(View.GONE);
            } else {
                dealHolder.rlDealInfo.setVisibility(View.VISIBLE);
            }

            // Set thumbnail
            if (!TextUtils.isEmpty(deal.thumbUrl)) {
                // The URL goes through DisplayUtils.formatImageUrl before parsing, and the same
                // controller is attached in both dimension branches below.
                Uri thumbUri = Uri.parse(DisplayUtils.formatImageUrl(deal.thumbUrl));
                com.facebook.drawee.c.a_2 controller = ((com.facebook.drawee.a.a.e_2) com.facebook.drawee.a.a.c_2.a()
                        .a(thumbUri)
                        .a(true)).k();
                // Width and height must both be present and positive to set a real ratio; for
                // example, 600 by 400 gives 1.5. Otherwise, and also when there is no URL, the
                // view falls back to square.
                if (deal.thumbWidth != null && deal.thumbHeight != null && deal.thumbWidth > 0 && deal.thumbHeight > 0) {
                    // The thumbnail has image dimensions available
                    final int serverWidth = (int)(long)deal.thumbWidth;
                    final int serverHeight = (int)(long)deal.thumbHeight;
                    float ratio = serverHeight > 0 ? ((float) serverWidth/serverHeight) : 1f;
                    dealHolder.ivDealThumbnail.setAspectRatio(ratio);
                    dealHolder.ivDealThumbnail.setController(controller);
                } else {
                    // Does not have image dimensions
                    dealHolder.ivDealThumbnail.setAspectRatio(1f);
                    dealHolder.ivDealThumbnail.setController(controller);
                }
            } else {
                dealHolder.ivDealThumbnail.setAspectRatio(1f);
                // Clears the image, so a recycled holder does not show the previous deal's
                // thumbnail.
                dealHolder.ivDealThumbnail.setImageURI((String) null);
            }

            // Hide all tags
            dealHolder.ivTagLeft.setVisibility(View.INVISIBLE);
            dealHolder.ivTagCenter.setVisibility(View.INVISIBLE);
            dealHolder.ivTagRight.setVisibility(View.INVISIBLE);

            // Set top-left, top-center or top-right tags
            if (deal.tagImages != null && deal.tagImages.size() > 0 && AppConfig.getInstance().tagImages != null) {
                for (String tagId : deal.tagImages) {
                    // Check if the deal tag is one of the active tags
                    final SAPI.TagImage tag = AppConfig.getInstance().tagImages.get(tagId);
                    if (tag == null) {
                        continue;
                    }

                    ImageView tagView = null;
                    ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

                    switch (tag.alignment) {
                        case LEFT:
                            tagView = dealHolder.ivTagLeft;
                            scaleType = ImageView.ScaleType.FIT_CENTER;
                            break;

                        case CENTER:
                            tagView = dealHolder.ivTagCenter;
                            scaleType = ImageView.ScaleType.FIT_CENTER;
                            break;

                        case RIGHT:
                            tagView = dealHolder.ivTagRight;
                            scaleType = ImageView.ScaleType.FIT_END;
                            break;

                        default:
                            // Unknown alignment
                            Log.wtf("DealsAdapter", "Unknown TagImageAlignment found" + tag.alignment.getValue());
                            break;
                    }

                    if (tagView != null) {
                        // Cleared before the new load, so the previous tag's image is not left in
                        // the view.
                        tagView.setImageDrawable(null);
                        // A centered tag overrides the alignment's scale type with CENTER.
                        if (tag.centered) {
                            scaleType = ImageView.ScaleType.CENTER;
                        }
                        tagView.setScaleType(scaleType);
                        ShopularPicasso.with(context).load(tag.imageUrl).into(tagView);
                        tagView.setVisibility(View.VISIBLE);
                    }
                }
            }


            // Each bind sets a new listener in place of the old one, so a click always acts on the
            // deal bound last.
            dealHolder.cvDealCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Handler handler = new Handler();
                    // Dims the thumbnail to 0.75 as press feedback and restores it after 500 ms
                    // through a Handler on the current thread's looper.
                    dealHolder.ivDealThumbnail.setAlpha(0.75f);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dealHolder.ivDealThumbnail.setAlpha(1f);
                        }
                    }, 500);

                    // Check if a special action for the card has been defined, if so run it
                    if (deal.homeCardAction != null) {
                        // When homeCardAction is set, it replaces opening the deal screen, so
                        // openDeal's analytics and retailer tracking do not run.
                        ActionDispatcher.from((Activity) getContext()).run(deal.homeCardAction);
                    } else {
                        openDeal(deal);
                    }
                }
            });
        }

        @Override
        public CharSequence getTitle() {
            // Deal cards report their section title, so getSectionTitle gives the enclosing
            // section's title for any card position.
            return this.formatTitle(source);
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        /**
         * Logs the view with the screen name and the card's position, reports the retailer visit,
         * then starts DealActivity with the deal and its retailer as extras.
         */
        private void openDeal(final SAPI.Deal deal) {
            if (deal != null) {
                HashMap<String, Object> extraParams = new HashMap<String, Object>();
                extraParams.put("view_source", viewSource);
                extraParams.put("waterfall_position", position);
                Analytics.logActivityForDeal(deal, Analytics.DealActivityType.VIEW_ON_RETAILER_PAGE, extraParams);

                SAPI.Retailer retailer = SharedData.getInstance().getRetailerById(deal.retailerId);

                // Notify retailer tracker
                RetailerTracker.trackVisit(context, retailer, viewSource);

                // Open deal
                getContext().startActivity(
                        new Intent(getContext(), DealActivity.class)
                                .putExtra("extra_deal", deal)
                                .putExtra("retailer", SharedData.getInstance().getRetailerById(deal.retailerId))
                );
            }
        }

        /**
         * Maps a deal type to its icon drawable. A type not listed returns 0, which
         * setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
         */
        private int getIconResource(SAPI.DealType type) {
            switch (type) {
                case CODE: {
                    return R.drawable.ic_code;
                }
                case COUPON: {
                    return R.drawable.ic_coupon;
                }
                case SALE: {
                    return R.drawable.ic_sale;
                }
                case CIRCULAR: {
                    return R.drawable.ic_weekly_ad;
                }
                case GIFT: {
                    return R.drawable.ic_gift;
                }
                case OFFER: {
                    return R.drawable.ic_offer;
                }
                case FEATURED: {
                    return R.drawable.ic_feature;
                }
            }

            return 0;
        }
    }


    /**
     * Holds the views of one deal card, which ButterKnife.bind assigns by id in the constructor;
     * the field names must match the binding class.
     */
    public class DealCardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cvDealCard)
        CardView cvDealCard;

        @BindView(R.id.ivRetailerPhoto)
        RetailerLogoView ivRetailerPhoto;

        @BindView(R.id.ivTagLeft)
        ImageView ivTagLeft;

        @BindView(R.id.ivTagCenter)
        ImageView ivTagCenter;

        @BindView(R.id.ivTagRight)
        ImageView ivTagRight;

        @BindView(R.id.ivDealThumbnail)
        SimpleDraweeView ivDealThumbnail;

        @BindView(R.id.tvHomeTitle)
        TextView tvHomeTitle;

        @BindView(R.id.tvExpiryText)
        TextView tvExpiryText;

        @BindView(R.id.tvCashBack)
        TextView tvCashBack;

        @BindView(R.id.rlDealInfo)
        RelativeLayout rlDealInfo;

        @BindView(R.id.tvDealIcon)
        TextView tvDealIcon;

        public DealCardViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public class ImageBannerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivBanner)
        SimpleDraweeView ivBanner;

        public ImageBannerViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Image banner row: bindBanner fills a holder, and bindViewHolder also makes it full width.
     */
    public class ImageBannerItem implements BannerItem {
        private final SAPI.Banner banner;

        public ImageBannerItem(final SAPI.Banner banner) {
            this.banner = banner;
        }

        @Override
        public int getViewType() {
            return ViewType.IMAGE_BANNER.ordinal();
        }

        @Override
        public void bindBanner(RecyclerView.ViewHolder bannerHolder) {
            final ImageBannerViewHolder holder = (ImageBannerViewHolder)bannerHolder;
            // Both values are turned into a float ratio of width over height; for example, 1080 by
            // 360 gives 3.0.
            float ratio = (float)banner.imageWidth / banner.imageHeight;
            holder.ivBanner.setAspectRatio(ratio);

            com.facebook.drawee.c.a_2 controller = ((com.facebook.drawee.a.a.e_2) com.facebook.drawee.a.a.c_2.a()
                    .a(banner.imageUrl)
                    .a(true)).k();
            holder.ivBanner.setController(controller);

            // Every bind tries to record the view, and recordBannerView decides whether anything
            // is sent.
            recordBannerView(banner.campaignId);

            holder.ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner without an action ignores clicks and logs nothing.
                    if (banner.action != null) {
                        // Notify click
                        ActionDispatcher.from((Activity) getContext()).run(banner.action);
                        // Log click
                        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.HOME_BANNER_CLICKED, new HashMap<String, Object>() {{
                            put("campaign_id", banner.campaignId);
                        }});
                    }
                }
            });
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder bannerTemplate) {
            // bindViewHolder fills the holder first, then makes it span all grid columns.
            this.bindBanner(bannerTemplate);

            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                    );
            params.setFullSpan(true);

            bannerTemplate.itemView.setLayoutParams(params);
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public boolean isHeader() {
            return false;
        }
    }


    public class TextBannerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvBanner)
        CustomFontTextView tvBanner;

        @BindView(R.id.cvDealCard)
        CardView cvDealCard;

        @BindView(R.id.flDismissCross)
        FrameLayout flDismissCross;

        @BindView(R.id.flTextContainer)
        FrameLayout flTextContainer;

        public TextBannerViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Text banner row, which may show a dismiss cross that removes the row from the list.
     */
    public class TextBannerItem implements BannerItem {
        private final SAPI.Banner banner;

        public TextBannerItem(final SAPI.Banner banner) {
            this.banner = banner;
        }

        @Override
        public int getViewType() {
            return ViewType.TEXT_BANNER.ordinal();
        }

        @Override
        public void bindBanner(RecyclerView.ViewHolder bannerHolder) {
            final TextBannerViewHolder holder = (TextBannerViewHolder)bannerHolder;

            holder.tvBanner.setText(banner.text);

            // With no background color given, the card keeps whatever color it already had.
            if (!TextUtils.isEmpty(banner.backgroundColor)) {
                holder.cvDealCard.setCardBackgroundColor(Color.parseColor(banner.backgroundColor));
            }

            recordBannerView(banner.campaignId);

            // Clicks are taken by the text container, not by the whole card.
            holder.flTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (banner.action != null) {
                        // Notify click
                        ActionDispatcher.from((Activity) getContext()).run(banner.action);
                        // Log click
                        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.HOME_BANNER_CLICKED, new HashMap<String, Object>() {{
                            put("campaign_id", banner.campaignId);
                        }});
                    }
                }
            });

            if (banner.showDismissCross) {
                holder.flDismissCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Dismiss this banner, which a top header may have moved off position 0
                        int index = items.indexOf(TextBannerItem.this);
                        // The list and the adapter are updated together, so later positions shift
                        // by one in both.
                        items.remove(index);
                        notifyItemRemoved(index);
                        // Notify dismiss
                        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.HOME_BANNER_CLOSED, new HashMap<String, Object>() {{
                            put("campaign_id", banner.campaignId);
                        }});

                        bannerListener.onHeaderRemoved();
                    }
                });
                holder.flDismissCross.setVisibility(View.VISIBLE);
            } else {
                holder.flDismissCross.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder bannerHolder) {
            // Fills the holder first, then gives it full-span layout params like the other banner
            // and header rows.
            this.bindBanner(bannerHolder);

            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                    );
            params.setFullSpan(true);

            bannerHolder.itemView.setLayoutParams(params);
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public boolean isHeader() {
            return false;
        }
    }



    /**
     * Section header row; its title is the section title with any leading count highlighted.
     */
    public class SectionItem extends BaseItem implements Item {
        private final SAPI.Section section;

        public SectionItem(SAPI.Section section) {
            this.section = section;
        }

        @Override
        public int getViewType() {
            return ViewType.SECTION_HEADER.ordinal();
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder headerViewHolder) {
            // The shared helper sets the text and casts the holder to SectionHeaderViewHolder.
            RecyclerDealsAdapter.this.setHeaderText(headerViewHolder, this.getTitle());
            StaggeredGridLayoutManager.LayoutParams params =
                    new StaggeredGridLayoutManager.LayoutParams(
                            StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
                    );
            params.setFullSpan(true);

            headerViewHolder.itemView.setLayoutParams(params);
        }

        @Override
        public CharSequence getTitle() {
            return this.formatTitle(section.title);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    /**
     * Shared by deal and section items to color their titles.
     */
    private abstract class BaseItem {
        /**
         * Returns null for null text. When the text starts with a number followed by NEW FROM
         * FAVORITES, the number and NEW are colored red; for example, 12 NEW FROM FAVORITES gets a
         * span from 0 to 6 covering 12 NEW.
         */
        public CharSequence formatTitle(final String text) {
            SpannableStringBuilder sb = text == null ? null : new SpannableStringBuilder(text);

            if (sb != null) {
                // The ^ inside the group anchors the match at the start, which is why the span can
                // begin at 0.
                Pattern p = Pattern.compile("(^\\d+ NEW) FROM FAVORITES");
                Matcher m = p.matcher(text);
                if (m.find()) {
                    String colored = m.group(1);
                    sb.setSpan(
                            new ForegroundColorSpan(getContext().getResources().getColor(R.color.shopular_red)),
                            0,
                            colored.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            return sb;
        }
    }

    /**
     * Contract for one row: its view type ordinal, how it fills a holder of that type, its title
     * for sticky headers, and whether it is a sticky header itself.
     */
    public interface Item {
        int getViewType();
        void bindViewHolder(RecyclerView.ViewHolder holder);
        CharSequence getTitle();
        boolean isHeader();
    }

    /**
     * A banner can be bound both as a list row and into a separate holder passed to bindBanner.
     */
    public interface BannerItem extends Item {
        void bindBanner(RecyclerView.ViewHolder bannerHolder);
    }

    /**
     * Rows in display order, where the index equals the adapter position; initialize creates the
     * list.
     */
    private List<Item> items;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Changes the list only for an adapter built from a filter with criteria. Then it clears every
     * item, including banners, section headers and a top header, restarts dealIndex at 0, and adds
     * only the reloaded cards.
     */
    public void refreshDeals() {
        Log.v("DealsAdapter", "Request to update items");

        if (filter != null && filter.criteria != null && this.items != null) {
            this.items.clear();
            this.dealIndex = 0;
            final List<SAPI.Deal> deals = AppConfig.getInstance().getDeals(filter.criteria);
            // A null result is logged as 0 deals, and addDeals then adds nothing.
            Log.v("DealsAdapter", String.format("Filter criteria update found %d deals", deals != null ? deals.size() : 0));
            this.addDeals(deals, null, null);
        }

        // Refresh the list either way
        this.notifyDataSetChanged();
    }
}
