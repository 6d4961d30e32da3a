/*
 * Tells the user that a retailer has no current deals and offers an "I Want Deals" tap target. The
 * constructor stacks a grey message and a red prompt, centred, in a vertical layout. setItem casts
 * its argument to a retailer. setRetailer writes the message and wires the prompt to log a deal
 * request in Analytics.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.HashMap;

public class NoDealsView extends LinearLayout implements ContentFragment.ContentView {

    private TextView noDealsTextView;

    private TextView wantDealsTextView;

    public NoDealsView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Only vertical padding of 20 dp is set; the children are centred horizontally by gravity.
        this.setPadding(0, Utils.dpToPx(20), 0, Utils.dpToPx(20));

        noDealsTextView = new TextView(context);
        noDealsTextView.setGravity(Gravity.CENTER);
        noDealsTextView.setTextColor(Color.DKGRAY);
        noDealsTextView.setTextSize(16);
        noDealsTextView.setTypeface(Fonts.AVENIR_LIGHT);
        noDealsTextView.setPaintFlags(noDealsTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        addView(noDealsTextView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        wantDealsTextView = new TextView(context);
        wantDealsTextView.setGravity(Gravity.CENTER);
        // The colour comes from the app's resources, the same value that setRetailer restores.
        wantDealsTextView.setTextColor(getResources().getColor(R.color.shopular_red));
        wantDealsTextView.setTextSize(18);
        wantDealsTextView.setTypeface(Fonts.AVENIR_LIGHT);
        wantDealsTextView.setPaintFlags(wantDealsTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        wantDealsTextView.setText("I Want Deals");

        addView(wantDealsTextView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setItem(Object item) {
        this.setRetailer((SAPI.Retailer) item);
    }

    /**
     * The retailer must be non-null, because its name is read straight away.
     */
    public void setRetailer(final SAPI.Retailer retailer) {

        StringBuilder builder = new StringBuilder();
        builder.append("There are no current deals for\n");

        // An empty name yields "There are no current deals for" followed by "this retailer."
        // instead of the name line.
        if (!TextUtils.isEmpty(retailer.name)) {
            builder.append(retailer.name);

        } else {
            builder.append("this retailer.");
        }

        builder.append("\n\nCheck back soon, or tell\nthem you want deals!\n");

        noDealsTextView.setText(builder.toString());
        // Label and colour are reset on every call, so a reused view does not keep the post-tap
        // state from an earlier retailer.
        wantDealsTextView.setText("I Want Deals");
        wantDealsTextView.setTextColor(getResources().getColor(R.color.shopular_red));

        wantDealsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label and color change stays until setRetailer restores them.
                wantDealsTextView.setText("We'll let them know");
                wantDealsTextView.setTextColor(Color.DKGRAY);

                // Every tap logs a separate request event carrying the id of the retailer captured
                // when this listener was set.
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("retailer_id", retailer.retailerId);

                Analytics.logActivity(Analytics.ActivityType.REQUESTED_DEALS_FOR_RETAILER, extras);

            }
        });

    }
}
