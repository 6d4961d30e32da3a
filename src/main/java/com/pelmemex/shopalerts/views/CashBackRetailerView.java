/*
 * A retailer row in the cash-back list. setItem casts its item to RetailerData, shows the retailer
 * logo from SharedData and the now and was cash-back texts, and hides each text when it is empty.
 * A tap deep-copies SharedData's shared action template, names the copy after the retailer, lets
 * Utils.fillAction fill it from the retailer id and source, adds retailer fields to its tracking
 * JSON and runs it. With no template, a tap does nothing.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CashBackRetailerView extends RelativeLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.retailerLogo)
    RetailerLogoView retailerLogo;

    @BindView(R.id.tvCashBackNowText)
    CustomFontTextView tvCashBackNowText;

    @BindView(R.id.tvCashBackWasText)
    CustomFontTextView tvCashBackWasText;

    public CashBackRetailerView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_retailer_view, this);
        ButterKnife.bind(this);
        setBackgroundResource(R.drawable.background_bottom_divider);
    }

    @Override
    public void setItem(Object item) {
        setCashBackRetailerData((RetailerData) item);
    }

    private void setCashBackRetailerData(final RetailerData data) {
        // The logo uses the retailer looked up by id in SharedData, not the RetailerInfo passed
        // in.
        retailerLogo.setRetailer(SharedData.getInstance().getRetailerById(data.retailer.id));
        if (!TextUtils.isEmpty(data.retailer.cashBackNowText)) {
            tvCashBackNowText.setVisibility(VISIBLE);
            tvCashBackNowText.setText(data.retailer.cashBackNowText);
        } else {
            tvCashBackNowText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(data.retailer.cashBackWasText)) {
            tvCashBackWasText.setVisibility(VISIBLE);
            tvCashBackWasText.setText(data.retailer.cashBackWasText);
        } else {
            tvCashBackWasText.setVisibility(GONE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedData.getInstance().actionTemplate != null) {
                    // The copy keeps per-tap edits out of the shared template that every row
                    // starts from.
                    SAPI.Action action = (SAPI.Action) Utils.deepCopy(SharedData.getInstance().actionTemplate);
                    action.name = data.retailer.name;
                    Utils.fillAction(action, data.retailer.id, data.source);
                    // Runs after fillAction, on the copy's trackingExtras as they stand at that
                    // point.
                    addRetailerInfo(action.trackingExtras, data.retailer);
                    ActionDispatcher.from((Activity) getContext()).run(action);
                }
            }
        });
    }

    private void addRetailerInfo(SAPI.TrackingExtras trackingExtras, SAPI.RetailerInfo retailer) {
        // With no trackingExtras, the action is run without the retailer fields.
        if (trackingExtras != null) {
            // A null JSON string starts as an empty object so the keys can still be added.
            if(trackingExtras.json == null) {
                trackingExtras.json = "{}";
            }
            try {
                JSONObject json = new JSONObject(trackingExtras.json); //never null
                // put replaces keys of the same name, so {"a":1} becomes an object holding a plus
                // retailer_id, retailer_name and cashback_percentage, and earlier values of those
                // three keys are overwritten.
                json.put("retailer_id", retailer.id);
                json.put("retailer_name", retailer.name);
                json.put("cashback_percentage", retailer.cashbackPercentage);
                trackingExtras.json = json.toString();
            } catch (JSONException e) {
                // On a parse failure the extras keep their old text, and the tap still runs the
                // action.
                Log.d("CashBackRetailerView", e.getMessage());
            }
        }
    }

    public static class RetailerData {
        private SAPI.RetailerInfo retailer;
        private String source;

        public RetailerData(SAPI.RetailerInfo retailerInfo, String source) {
            this.retailer = retailerInfo;
            this.source = source;
        }
    }
}
