/*
 * Shows an expert tip as one padded, card-style text with an icon on its left. The text is a
 * label, the tip text and, when the tip carries an action, a blue link marker. Tapping the card
 * hands the tip's action to ActionDispatcher for the hosting Activity.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.ParcelableSpan;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.Arrays;

public class ExpertTipView extends LinearLayout implements ContentFragment.ContentView {

    private TextView textView;

    public ExpertTipView(Context context) {
        super(context);

        // There is no top padding: only the sides and the bottom get 8 dp.
        setPadding(Utils.dpToPx(8), 0, Utils.dpToPx(8), Utils.dpToPx(8));

        textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expert, 0, 0, 0);
        textView.setCompoundDrawablePadding(Utils.dpToPx(5));
        textView.setBackgroundResource(R.drawable.content_card_background);

        addView(textView);
    }

    @Override
    public void setItem(Object item) {
        this.setExpertTip((SAPI.ExpertTip) item);
    }

    public void setExpertTip(final SAPI.ExpertTip tip) {
        // A null tip or empty tip text leaves the previous text and click listener in place.
        if (tip != null && !TextUtils.isEmpty(tip.text)) {

            CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();

            // Produces, for example, "Expert Tip Buy early  link", with the label in the regular
            // font and the rest in the light one.
            builder.append("Expert Tip", Fonts.AVENIR);
            builder.append(" ");
            builder.append(tip.text, Fonts.AVENIR_LIGHT);
            if(tip.action != null) {
                builder.appendSpans("  link", Arrays.asList(new ParcelableSpan[]{
                        new CustomTypefaceSpan("", Fonts.AVENIR_LIGHT),
                        new ForegroundColorSpan(Color.BLUE)}));
            }

            textView.setText(builder);

            // The listener is set whether or not the tip has an action, and the cast requires the
            // view's context to be an Activity.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDispatcher.from((Activity) getContext()).run(tip.action);
                }
            });
        }

    }
}
