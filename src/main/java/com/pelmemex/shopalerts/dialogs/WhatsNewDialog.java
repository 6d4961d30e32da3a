/*
 * A paged "what's new" DialogFragment. It shows three images, chosen by whether the user has used
 * legacy cashback, and one button whose label follows the page and which moves to the next page.
 * newInstance packs the auth action and the legacy flag into arguments and onCreate reads them
 * back. onCreateView binds the views, installs IntroPagerAdapter and logs start and first-page
 * events. Pressing the button past the last label runs the auth action, dismisses and marks the
 * user done; back steps back a page. onStart sizes the window.
 */
package com.pelmemex.shopalerts.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.CirclePageIndicator;
import com.pelmemex.shopalerts.views.CustomFontButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhatsNewDialog extends DialogFragment {

    private static String authActionArgKey = "arg_auth_action";
    private static String legacyCbArgKey = "arg_has_used_legacy_cb";

    /**
     * Sent as "whats_new_version" in every analytics event this dialog logs.
     */
    public static float whatsNewVersion = 6.0f;

    SAPI.Action authAction;
    private boolean hasUsedLegacyCb;

    private int[] pageImages;
    int[] introImages = {
            R.drawable.cb_intro_1,
            R.drawable.cb_intro_2,
            R.drawable.cb_intro_3
    };
    int[] legacyIntroImages = {
            R.drawable.cb_intro_legacy_1,
            R.drawable.cb_intro_legacy_2,
            R.drawable.cb_intro_legacy_3
    };

    private String[] buttonTexts;
    private int currentPage;

    /**
     * The values go into the arguments Bundle because Android restores a fragment's arguments when
     * it recreates the fragment.
     */
    public static WhatsNewDialog newInstance(SAPI.Action authAction, boolean hasUsedLegacyCb) {
        WhatsNewDialog whatsNew = new WhatsNewDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(authActionArgKey, authAction);
        bundle.putBoolean(legacyCbArgKey, hasUsedLegacyCb);

        whatsNew.setArguments(bundle);

        return whatsNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not made through newInstance, so this line would
        // throw.
        authAction = (SAPI.Action) getArguments().getSerializable(authActionArgKey);
        hasUsedLegacyCb = getArguments().getBoolean(legacyCbArgKey);
    }

    // bindings
    @BindView(R.id.vpWhatsNew)
    ViewPager vpIntro;
    @BindView(R.id.cpiWhatsNew)
    CirclePageIndicator cpiIntro;
    @BindView(R.id.btnWhatsNew)
    CustomFontButton btnCBIntro;

    /**
     * Kept for IntroPagerAdapter.instantiateItem, which inflates pages after onCreateView has run.
     */
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.dialog_whats_new, container);
        ButterKnife.bind(this, view);

        // pageImages must be set before the adapter is installed, because getCount and
        // instantiateItem read it.
        if (hasUsedLegacyCb) {
            pageImages = legacyIntroImages;
        }
        else {
            pageImages = introImages;
        }

        IntroPagerAdapter introAdapter = new IntroPagerAdapter();
        vpIntro.setAdapter(introAdapter);
        cpiIntro.setViewPager(vpIntro);

        // Labels are indexed by page position, so the array needs at least as many entries as
        // there are pages, or onPageSelected would index past its end.
        buttonTexts = getResources().getStringArray(R.array.string_array_cash_back_intro_button_text);
        currentPage = 0;
        btnCBIntro.setText(buttonTexts[currentPage]);
        vpIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // do nothing
            }

            // Fires for swipes and for setCurrentItem calls from next and from the back handler;
            // page_number is one-based.
            @Override
            public void onPageSelected(int position) {
                btnCBIntro.setText(buttonTexts[position]);
                currentPage = position;

                HashMap<String, Object> metadata = new HashMap<>();
                metadata.put("whats_new_version", whatsNewVersion);
                metadata.put("page_number", currentPage+1);
                AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.WHATS_NEW_PAGE_VIEWED, metadata);
            }
        });

        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("whats_new_version", whatsNewVersion);
        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.WHATS_NEW_START, metadata);

        // The listener is added after the adapter, so it is not called for the initial page, and
        // page 1 is logged here instead.
        metadata = new HashMap<>();
        metadata.put("whats_new_version", whatsNewVersion);
        metadata.put("page_number", 1);
        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.WHATS_NEW_PAGE_VIEWED, metadata);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (currentPage == 0) {
                        List<Animator> animates = new ArrayList<>();
                        for (String property : new String[]{"alpha", "scaleX", "scaleY"}) {
                            // Each of alpha, scaleX and scaleY runs 1 → 1.25 → 1 at the same time,
                            // over 500 ms with a bounce.
                            ObjectAnimator buttonPulse = ObjectAnimator.ofFloat(btnCBIntro, property, 1f, 1.08f, 1.25f, 1.08f, 1f);
                            buttonPulse.setInterpolator(new BounceInterpolator());
                            animates.add(buttonPulse);
                        }

                        AnimatorSet buttonPulseSet = new AnimatorSet();
                        buttonPulseSet.setDuration(500);
                        buttonPulseSet.playTogether(animates);
                        buttonPulseSet.start();
                    }
                    else {
                        // onPageSelected then fires and sets currentPage to the same position and
                        // updates the button label.
                        currentPage--;
                        vpIntro.setCurrentItem(currentPage);
                    }
                }
                return true;
            }
        });

        return view;
    }

    @OnClick
    public void next(View button) {
        // With three labels, a press on page index 2 makes currentPage 3, which is >= 3, so the
        // dialog finishes instead of paging.
        currentPage++;
        if (currentPage >= buttonTexts.length) {
            ActionDispatcher.from(getActivity()).run(authAction);
            dismiss();

            // Called after dismiss(); the analytics end event is logged last.
            User.sharedUser().onWhatsNewComplete();

            HashMap<String, Object> metadata = new HashMap<>();
            metadata.put("whats_new_version", whatsNewVersion);
            AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.WHATS_NEW_END, metadata);
        }
        else {
            vpIntro.setCurrentItem(currentPage);
            btnCBIntro.setText(buttonTexts[currentPage]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            DisplayMetrics screen = Utils.getDisplayMetrics();
            Window window = getDialog().getWindow();

            // For example, a 1080 px wide screen gives 810 px; if dpToPx(400) is 1050, the width
            // stays 810 and the height is 1012 (810 × 1.25, truncated).
            int pageWidth = Math.min((int) (screen.widthPixels * 0.75), Utils.dpToPx(400));
            int height = (int) (pageWidth * 1.25);
            window.setLayout(pageWidth, height);

            window.setBackgroundDrawableResource(R.drawable.whats_new_dialog);

            window.setDimAmount(0.8f);
        }
    }

    public class IntroPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added by hand and returned as the page key
            // that isViewFromObject matches.
            View view = inflater.inflate(R.layout.whats_new_pager_item, container, false);

            AspectRatioImageView ivIntro = (AspectRatioImageView) view.findViewById(R.id.ivWhatsNew);
            // Passes 300 and 230 to the image view's setSize before its image is set.
            ivIntro.setSize(300, 230);
            ivIntro.setImageResource(pageImages[position]);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        // always recreate pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The page count comes from the image array, not from the button labels.
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
