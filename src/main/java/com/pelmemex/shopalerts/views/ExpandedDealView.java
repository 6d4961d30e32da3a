/*
 * Shows one deal in expanded form, switching between a weekly-ad (circular) layout and a regular
 * deal layout that lists rating criteria. Construction inflates the layout and binds its child
 * views into the public fields. setItem, called through the ContentView interface, casts its
 * argument to a deal and hands it to setDeal. setDeal reads the deal's fields and the shared
 * rating-criteria map, and writes text, colours and visibility into the bound views.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.text.ParcelableSpan;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.SAPIStrings;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.Arrays;

public class ExpandedDealView extends LinearLayout implements ContentFragment.ContentView {

    @InjectView(R.id.deal_image_view)
    public AspectRatioImageView dealImageView;

    @InjectView(R.id.expiry_text_view)
    public TextView expiryTextView;
    
    @InjectView(R.id.rating_title_text_view)
    public CustomFontTextView ratingTitleTextView;

    @InjectView(R.id.circular_rating_title_text_view)
    public CustomFontTextView circularRatingTitleTextView;

    @InjectView(R.id.rating_criteria_text_view)
    public TextView ratingCriteriaView;

    @InjectView(R.id.deal_info_layout)
    public RelativeLayout dealInfoLayout;

    @InjectView(R.id.circular_info_layout)
    public LinearLayout circularInfoLayout;

    @InjectView(R.id.circular_pages_text_view)
    public TextView circularPagesTextView;

    @InjectView(R.id.circular_expiry_text_view)
    public TextView circularExpiryTextView;

    public ExpandedDealView(Context context) {
        super(context);
        init(context);
    }

    public ExpandedDealView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context);

    }

    public ExpandedDealView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

    }

    /**
     * Binding has to follow inflation, because the injector looks the child views up inside this
     * view.
     */
    public void init(Context context) {
        inflate(context, R.layout.expanded_deal_view, this);
        ButterKnife.inject(this, this);
    }

    @Override
    public void setItem(Object item) {
        this.setDeal((SAPI.Deal) item);
    }

    /**
     * A null deal returns at once and leaves whatever the views showed before.
     */
    public void setDeal(SAPI.Deal deal) {
        if (deal == null) {
            return;
        }


        // With no thumbnail URL the image view is left untouched, so it keeps any earlier image.
        if (!TextUtils.isEmpty(deal.thumbUrl)) {
            dealImageView.setSize(deal.thumbWidth.intValue(), deal.thumbHeight.intValue());
            ShopularPicasso.with(getContext()).load(deal.thumbUrl).into(dealImageView);
        }

        // Exactly one of the two info layouts is visible for any deal.
        circularInfoLayout.setVisibility(deal.isCircular ? VISIBLE : GONE);
        dealInfoLayout.setVisibility(deal.isCircular ? GONE : VISIBLE);

        if (deal.isCircular) {

            // The page count is the number of circular images, or 0 when there are none. A count
            // of 1 gives "1 Page", 3 gives "3 Pages", and 0 hides the label.
            int pages = (deal.circularImageData != null ? deal.circularImageData.size() : 0);
            circularPagesTextView.setText("" + pages + " Page" + (pages > 1 ? "s" : ""));
            circularPagesTextView.setVisibility(pages > 0 ? VISIBLE : GONE);

            circularExpiryTextView.setText(deal.expiryText);
            // An empty colour falls back to mid grey. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            circularExpiryTextView.setTextColor(Color.parseColor(TextUtils.isEmpty(deal.expiryTextColor) ? "#8C8C8C" : deal.expiryTextColor));
            circularExpiryTextView.setVisibility(!TextUtils.isEmpty(deal.expiryText) ? VISIBLE : GONE);

            // Only null falls back to the localized default; an empty title is shown as it is.
            String dealRatingTitle = deal.dealCriteriaTitle != null ?
                    deal.dealCriteriaTitle : SAPIStrings.stringForKey("circular_criteria_title", "Weekly Ad");

            circularRatingTitleTextView.setText(dealRatingTitle);

        } else {

            String dealRatingTitle = deal.dealCriteriaTitle != null ?
                    deal.dealCriteriaTitle : SAPIStrings.stringForKey("deal_criteria_title", "Here's the deal:");

            ratingTitleTextView.setText(dealRatingTitle);

            expiryTextView.setText(deal.expiryText);
            expiryTextView.setTextColor(Color.parseColor(TextUtils.isEmpty(deal.expiryTextColor) ? "#8C8C8C" : deal.expiryTextColor));
            expiryTextView.setVisibility(TextUtils.isEmpty(deal.expiryText) ? GONE : VISIBLE);

            // Each criterion id is looked up in the shared map by its string form and appended as
            // a bulleted line with a 10 dp gap and the light font. A newline goes before every
            // entry except the first, and null ids are skipped.
            CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();

            if (deal.ratingCriteria != null &&
                    SharedData.getInstance().ratingCriteriaInfo != null) {

                for (Long criteriaId : deal.ratingCriteria) {
                    if (criteriaId != null) {

                        if (builder.length() > 0) {
                            builder.append("\n");
                        }

                        String criteria = SharedData.getInstance().ratingCriteriaInfo.get(criteriaId.toString());

                        builder.appendSpans(criteria, Arrays.asList(new ParcelableSpan[]{
                                new BulletSpan(Utils.dpToPx(10)),
                                new CustomTypefaceSpan("", Fonts.AVENIR_LIGHT)
                        }));
                    }
                }

                ratingCriteriaView.setText(builder);
            }

            // Visibility depends only on the deal having a criteria list, not on whether the
            // shared map was available to fill it.
            ratingCriteriaView.setVisibility(deal.ratingCriteria != null ? VISIBLE : GONE);
        }
    }

}
