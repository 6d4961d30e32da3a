/*
 * Side menu screen. Each row logs an analytics event, opens its target (favorites, notification
 * settings, the contact form, the invite flow or the rating prompt), and then notifies the hosting
 * activity through OnMenuItemSelectedListener. ButterKnife wires the views and click handlers in
 * onCreateView and releases them in onDestroyView. The email row shows the shared user's email,
 * refreshed on creation and on each resume, and opens a dialog for changing it.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.ContactUsActivity;
import com.pelmemex.shopalerts.activities.FavoritesActivity;
import com.pelmemex.shopalerts.activities.InviteActivity;
import com.pelmemex.shopalerts.activities.SettingsActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.UpdateUserInfoDialog;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.Rating;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.views.CustomFontTextView;

public class MainMenuFragment extends Fragment {
    private static final String TAG = "MainMenuFragment";

    /**
     * Set by ButterKnife.inject and cleared by reset, so it is null before onCreateView and after
     * onDestroyView.
     */
    @SuppressWarnings("unused")
    @InjectView(R.id.tvEmail)
    CustomFontTextView tvEmail;

    @SuppressWarnings("unused")
    @InjectView(R.id.tvRateUs)
    CustomFontTextView tvRateUs;

    private UpdateUserInfoDialog dialog;

    private OnMenuItemSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        ButterKnife.inject(this, view);

        // Rebuilds the Rate Us label as its layout text, then three spaces, then five star images.
        CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder(tvRateUs.getText());
        builder.append("   ");
        Drawable smallStar = getResources().getDrawable(R.drawable.ic_action_star_stateless_small);
        // The bounds form a square the height of one text line, so the stars match the label's
        // text; the five spans share this one Drawable instance.
        smallStar.setBounds(0, 0, tvRateUs.getLineHeight(), tvRateUs.getLineHeight());
        for (int i = 0; i < 5; i++) {
            // Each star is an ImageSpan laid over a single space character and aligned to the text
            // baseline.
            builder.append(" ", new ImageSpan(smallStar, ImageSpan.ALIGN_BASELINE));
        }
        tvRateUs.setText(builder);

        // Filled here as well as in onResume so the email appears on first display.
        updateUserEmailTextView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserEmailTextView();
    }

    /**
     * Leaves the existing text untouched when there is no user, no email or no bound view; the
     * tvEmail check covers calls made after onDestroyView has reset it.
     */
    public void updateUserEmailTextView(){
        SAPI.User user = SharedData.getInstance().user;
        if (user != null && user.email != null && tvEmail != null)
            tvEmail.setText(user.email);
    }

    @OnClick(R.id.tvFavoriteStores)
    public void handleFavoriteStoresSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_FAVORITES_CLICKED);
        startActivity(new Intent(getActivity(), FavoritesActivity.class));
        onItemSelected();
    }

    @OnClick(R.id.tvNotifications)
    public void handleNotificationsSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_NOTIF_SETTINGS_CLICKED);
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        onItemSelected();
    }

    @OnClick(R.id.tvContactUs)
    public void handleContactUsSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_CONTACT_US_CLICKED);
        startActivity(new Intent(getActivity(), ContactUsActivity.class));
        onItemSelected();
    }

    @OnClick(R.id.tvSendToFriends)
    public void handleSendToFriendsSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_INVITE_CLICKED);

        Intent intent;
        // With SMS available, the contact-picking invite screen opens with growth hack type 1,
        // which InviteFragment sends as its hack parameter. Otherwise a generic share intent
        // carries a fixed invite text.
        if (ShareIntent.deviceSupportsSms()) {
            intent = new Intent(getActivity(), InviteActivity.class);
            intent.putExtra(InviteFragment.EXTRA_GROWTH_HACK_TYPE, 1);
        } else {
            intent = ShareIntent.get("Hey, you need to try this coupons app. Best deals ever! Download @ www.dealsapp.example/get",
                    "Check out this coupons app!");
        }

        startActivity(intent);
        onItemSelected();
    }

    @OnClick(R.id.tvRateUs)
    public void handleRateUsSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_RATE_CLICKED);
        Rating.prompt(getActivity());

        onItemSelected();
    }

    @OnClick(R.id.tvEmail)
    public void handleEmailSelection(CustomFontTextView tv) {
        Analytics.logActivity(Analytics.ActivityType.MENU_SET_EMAIL_CLICKED);

        UpdateUserInfoDialog newFragment = UpdateUserInfoDialog.newInstance();
        // Unlike the other rows, this handler does not call onItemSelected; the dialog is shown
        // over the menu under the tag "dialog".
        newFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The hosting activity must implement OnMenuItemSelectedListener; otherwise attaching
            // fails at once with ClassCastException.
            listener = (OnMenuItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MainMenuFragment.OnItemSelectedListener");
        }
    }

    /**
     * The null check covers calls made before onAttach has set the listener.
     */
    public void onItemSelected(){
        if(listener != null)
            listener.onMenuItemSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields so they do not outlive the fragment's view.
        ButterKnife.reset(this);
    }

    public interface OnMenuItemSelectedListener{
        public void onMenuItemSelected();
    }
}
