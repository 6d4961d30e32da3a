/*
 * Shows a no-title dialog announcing that cashback is active for a retailer, using the name and
 * percentage from the SAPI.RetailerInfo given to the constructor. onCreate binds the views, fills
 * in the text and hides the views at zero alpha. onStart then checks a static cache, shared by
 * every instance, for the retailer id, records the id, and runs animateEntrance as either a full
 * staged fade-in or an instant short version. Both paths end with a delayed self-dismiss.
 */
package com.pelmemex.shopalerts.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.TimestampCache;
import com.pelmemex.shopalerts.models.SAPI;

import java.util.concurrent.TimeUnit;

public class CashbackActivatedDialog extends Dialog {

    /**
     * Static, so a retailer id recorded by one dialog instance is seen by every later one; keys
     * are RetailerInfo.id values.
     */
    private static TimestampCache<Long> shownTimestamps = new TimestampCache<>();

    private SAPI.RetailerInfo cashbackInfo;

    // bindings
    @BindView(R.id.tvRetailerWebsiteLoading)
    TextView tvRetailerWebsiteLoading;
    @BindView(R.id.tvCashbackPercentage)
    TextView tvCashbackPercentage;
    @BindView(R.id.vgCashbackPercentage)
    ViewGroup vgCashbackPercentage;
    @BindView(R.id.tvActivated)
    TextView tvActivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cashback_activated);

        ButterKnife.bind(this);

        // A null cashbackInfo given to the constructor throws here.
        tvRetailerWebsiteLoading.setText("Loading " + cashbackInfo.name + "...");
        // "%.1f%%" prints one decimal place and then a literal percent sign, so 5.0 becomes
        // "5.0%".
        tvCashbackPercentage.setText(String.format("%.1f%%", cashbackInfo.cashbackPercentage));

        // The views start transparent, and the percentage group slightly shrunk, so that
        // animateEntrance has something to animate toward; onCreate runs before onStart, so these
        // values are in place first.
        tvRetailerWebsiteLoading.setAlpha(0f);
        vgCashbackPercentage.setAlpha(0f);
        vgCashbackPercentage.setScaleX(0.9f);
        vgCashbackPercentage.setScaleY(0.9f);
        tvActivated.setAlpha(0f);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The check must come before the put below; with the order swapped, every showing would
        // take the abridged path.
        boolean abridged = shownTimestamps.contains(cashbackInfo.id);

        // The second argument is one hour in milliseconds (3,600,000).
        shownTimestamps.put(cashbackInfo.id, TimeUnit.HOURS.toMillis(1));

        // A repeat showing dims the screen less (0.3 instead of 0.7).
        getWindow().setDimAmount(abridged ? 0.3f : 0.7f);

        animateEntrance(abridged);
    }

    private void animateEntrance(boolean abridged) {
        int loadingStartDelay, loadingDuration;
        int percentageStartDelay, percentageDuration;
        int activatedStartDelay, activatedDuration;
        int autoDismissDelay;

        if (abridged) {
            getWindow().setWindowAnimations(R.style.cashbackActivatedDialogAbridgedAnimationStyle);

            loadingStartDelay = loadingDuration = 0;
            percentageStartDelay = percentageDuration = 0;
            activatedStartDelay = activatedDuration = 0;
            autoDismissDelay = 1200;
        }
        else {
            // For example, if mediumAnimTime is 400, the loading text fades in from 400 to 650 ms,
            // the percentage from 800 to 1500 ms, "activated" from 1750 to 2050 ms, and the dialog
            // closes at 3000 ms.
            final int mediumAnimTime = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);

            loadingStartDelay = mediumAnimTime;
            loadingDuration = 250;
            percentageStartDelay = mediumAnimTime + 400;
            percentageDuration = 700;
            activatedStartDelay = mediumAnimTime + 1350;
            activatedDuration = 300;
            autoDismissDelay = 3000;
        }

        tvRetailerWebsiteLoading.animate()
                .setStartDelay(loadingStartDelay)
                .setDuration(loadingDuration)
                .alpha(1f);
        vgCashbackPercentage.animate()
                .setStartDelay(percentageStartDelay)
                .setDuration(percentageDuration)
                .alpha(1f);
        // animate() returns the view's single ViewPropertyAnimator, so this chain runs with the
        // alpha fade above, and the overshoot interpolator set here also shapes that fade.
        vgCashbackPercentage.animate()
                .setStartDelay(percentageStartDelay)
                .setDuration(percentageDuration)
                .setInterpolator(new OvershootInterpolator(0.4f))
                .scaleX(1f)
                .scaleY(1f);
        tvActivated.animate()
                .setStartDelay(activatedStartDelay)
                .setDuration(activatedDuration)
                .alpha(1f);

        // The Handler posts to the current thread's looper; isShowing() keeps the callback from
        // dismissing a dialog the user has already closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, autoDismissDelay);
    }

    /**
     * cashbackInfo is stored without a check; onCreate and onStart both dereference it.
     */
    public CashbackActivatedDialog(Context context, SAPI.RetailerInfo cashbackInfo) {
        super(context);
        this.cashbackInfo = cashbackInfo;
    }
}
