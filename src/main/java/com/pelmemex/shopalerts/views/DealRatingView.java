/*
 * Builds a vertical column in code, with no layout file: a title, a horizontally centered rating,
 * and centered text listing the criteria behind the rating. setDeal sets the rating and fills that
 * text from the deal's criteria ids, resolved through the descriptions held in SharedData.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;

public class DealRatingView extends LinearLayout implements ContentFragment.ContentView {

    private TitleView titleView;
    private TextView ratingCriteriaView;
    private RatingView ratingView;

    public DealRatingView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TitleView(context);
        titleView.setText("Shopular Rates this deal:");
        addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ratingView = new RatingView(context);
        LinearLayout.LayoutParams ratingsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(ratingView, ratingsLayoutParams);

        ratingCriteriaView = new TextView(context);
        ratingCriteriaView.setTypeface(Fonts.AVENIR);
        // Adds subpixel text positioning to whatever paint flags the view already has.
        ratingCriteriaView.setPaintFlags(ratingCriteriaView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        ratingCriteriaView.setGravity(Gravity.CENTER);
        ratingCriteriaView.setPadding(0, Utils.dpToPx(8), 0, 0);
        addView(ratingCriteriaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setItem(Object deal) {
        setDeal((SAPI.Deal) deal);
    }

    public void setDeal(SAPI.Deal deal) {
        if(deal != null) {
            // A deal without a rating is shown with 3.
            ratingView.setRating(deal.rating != null ? deal.rating.intValue() : 3);

            StringBuilder ratingCriteria = new StringBuilder();
            // Each non-null id becomes a string key for the ratingCriteriaInfo lookup, and the
            // results are joined with newlines; null ids add no line. Example: ids 7, null, 9 give
            // the entry for key 7, a newline, then the entry for key 9.
            if (deal.ratingCriteria != null && SharedData.getInstance().ratingCriteriaInfo != null) {
                for (Long criteriaId : deal.ratingCriteria) {
                    if (criteriaId == null)
                        continue;

                    if (ratingCriteria.length() > 0)
                        ratingCriteria.append("\n");

                    ratingCriteria.append(SharedData.getInstance().ratingCriteriaInfo.get(criteriaId.toString()));
                }
                // Without a criteria list or loaded descriptions the text is not rewritten.
                ratingCriteriaView.setText(ratingCriteria.toString());
            }
            // Visibility depends only on whether the deal has a criteria list, so an empty list
            // still shows the view.
            ratingCriteriaView.setVisibility(deal.ratingCriteria == null ? View.GONE : View.VISIBLE);
        }
    }
}
