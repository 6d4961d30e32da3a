/*
 * A paged onboarding screen. showPage fills the title, text, image and buttons from parallel
 * per-page arrays indexed by page; the primary button moves forward and the secondary button moves
 * back. On the last page a primary tap logs completion and calls the OnIntroCompletedListener
 * instead of advancing, and each forward step logs the one-based step shown. The arrays must be
 * filled, all of equal length, before showPage runs. Button clicks are wired by the generated
 * binding.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;

import java.util.HashMap;

public class CashBackOnboardingView extends ScrollView {

    @BindView(R.id.tvCashBackOnboardingTitle)
    CustomFontTextView tvCashBackOnboardingTitle;

    @BindView(R.id.tvCashBackOnboardingText)
    CustomFontTextView tvCashBackOnboardingText;

    @BindView(R.id.ivOnboarding)
    ImageView ivOnboarding;

    @BindView(R.id.ivNewTriangle)
    ImageView ivNewTriangle;

    @BindView(R.id.btnPrimary)
    Button btnPrimary;

    @BindView(R.id.btnSecondary)
    Button btnSecondary;

    private String[] titles;
    private CharSequence[] texts;
    private String[] secondaryButtonTexts;
    private String[] primaryButtonTexts;
    private int[] imageResIds;

    /**
     * A zero-based index into every per-page array.
     */
    private int page;

    public void setOnIntroCompletedListener(OnIntroCompletedListener listener) {
        introCompletedListener = listener;
    }

    public interface OnIntroCompletedListener {
        void onIntroCompleted();
    }

    private OnIntroCompletedListener introCompletedListener;

    private void showPage() {
        tvCashBackOnboardingTitle.setText(titles[page]);
        tvCashBackOnboardingText.setText(texts[page]);
        ivOnboarding.setImageResource(imageResIds[page]);
        String primaryButtonText = primaryButtonTexts[page];
        // An empty secondary text hides the back button on that page.
        if (TextUtils.isEmpty(secondaryButtonTexts[page])) {
            btnSecondary.setVisibility(GONE);
        } else {
            btnSecondary.setVisibility(VISIBLE);
        }
        // The triangle badge shows only on the first page.
        if (page > 0) {
            ivNewTriangle.setVisibility(GONE);
        } else {
            ivNewTriangle.setVisibility(VISIBLE);
        }
        btnPrimary.setText(primaryButtonText);
    }

    @OnClick(R.id.btnPrimary)
    public void next(View view) {
        // The last page is found from the length of secondaryButtonTexts, so all the arrays are
        // taken to have that length.
        if (page == secondaryButtonTexts.length - 1 && introCompletedListener != null) {
            AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.CB_ONBOARDING_COMPLETED);
            introCompletedListener.onIntroCompleted();
        } else {
            page++;
            showPage();
            HashMap<String, Object> extras = new HashMap<>();
            // Logged one-based: moving from page 0 to page 1 records step 2.
            extras.put("step", page + 1);
            AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.CB_ONBOARDING_SHOWN,extras);
        }
    }

    @OnClick(R.id.btnSecondary)
    public void previous(View view) {
        page--;
        showPage();
    }

    protected CashBackOnboardingView(Context context) {
        super(context);
    }
}
