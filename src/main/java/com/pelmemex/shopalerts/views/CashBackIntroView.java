/*
 * An intro text row that colors the first "N% Cash Back" phrase in its string. setItem casts its
 * item to String, and the result is set on the text view as a spannable.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashBackIntroView extends LinearLayout implements SectionFragmentBase.ItemView {

    @BindView(R.id.tvCashBackIntro)
    CustomFontTextView tvCashBackIntro;

    public CashBackIntroView(Context context) {
        super(context);
        inflate(context, R.layout.cash_back_intro_view, this);
        ButterKnife.bind(this);
        // An 8 dp top inset, converted to pixels for the device density.
        setPadding(0, Utils.dpToPx(8), 0, 0);
    }

    @Override
    public void setItem(Object item) {
        setIntro((String) item);
    }

    private void setIntro(String text) {
        SpannableStringBuilder introText = new SpannableStringBuilder(text);
        // Matches digits followed by exactly "% Cash Back", case-sensitive. In "Get 5% Cash Back
        // today" the span covers "5% Cash Back", and only the first match is colored.
        Pattern cashBackPattern = Pattern.compile("(\\d+% Cash Back)");
        Matcher matcher = cashBackPattern.matcher(text);
        if(matcher.find()){
            String targetText = matcher.group(1);
            // The end offset equals matcher.end(1). With INCLUSIVE_INCLUSIVE, text inserted at
            // either edge would take the color too.
            introText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shopular_teal)), matcher.start(1), matcher.start(1) + targetText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvCashBackIntro.setText(introText);
    }
}
