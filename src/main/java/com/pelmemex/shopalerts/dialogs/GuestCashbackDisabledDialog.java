/*
 * Tells a guest user that cashback needs an account and offers to open AccountActivity. onCreate
 * reads the cashback preview from the SharedData singleton and builds the message: a plain
 * sentence when there is no preview or the earnings total zero, otherwise a sentence with the
 * amount in bold teal. The two click handlers, wired by the binding class, either just dismiss or
 * start AccountActivity and then dismiss.
 */
package com.pelmemex.shopalerts.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.AccountActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.TimestampCache;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class GuestCashbackDisabledDialog extends Dialog {

    private static TimestampCache<Long> shownTimestamps = new TimestampCache<>();

    // bindings
    @BindView(R.id.tvGuestCashbackDisabledMsg)
    CustomFontTextView tvGuestCashbackDisabledMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guest_cashback_disabled);

        ButterKnife.bind(this);

        SAPI.CashBackPreviewItem cashBackPreview = SharedData.getInstance().cashBackPreview;
        
        long potentialCbEarnings = 0;
        if (cashBackPreview != null) { 
            // Potential earnings are the base amount plus the bonus amount, in the units
            // Utils.formatCurrency expects.
            potentialCbEarnings = cashBackPreview.baseAmount + cashBackPreview.bonusAmount;
        }

        CharSequence text;
        
        // Zero covers both a missing preview and a preview whose base and bonus amounts add up to
        // zero.
        if (potentialCbEarnings == 0) {
            text = "You must create an account to continue earning Cash Back";
        }
        else {
            final String cbEarningsStr = String.format("%s Cash Back", Utils.formatCurrency(potentialCbEarnings));

            final Resources res = getContext().getResources();
            Spannable earningsSpannable = new SpannableString(cbEarningsStr);
            // Both spans run from 0 to the string's length, so the whole "<amount> Cash Back"
            // phrase gets the color and the bold style, not only the number.
            earningsSpannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.shopular_teal)), 0, cbEarningsStr.length(), 0);
            earningsSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, cbEarningsStr.length(), 0);

            CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();
            // text refers to the same builder object, so the appends below end up in the text set
            // on the view.
            text = builder;
            builder.append("You must create an account to claim your ");
            builder.append(earningsSpannable);
            builder.append(" and continue earning Cash Back");
        }

        tvGuestCashbackDisabledMsg.setText(text);
    }

    @OnClick
    public void noThanksClicked() {
        dismiss();
    }

    @OnClick
    public void signUpClicked() {
        // The activity is started from the dialog's context before the dialog dismisses itself.
        Intent intent = new Intent(getContext(), AccountActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    public GuestCashbackDisabledDialog(Context context) {
        super(context);
    }
}
