/*
 * Builds a settings screen of notification switches and keeps each one in step with the server.
 * reloadPreferences rebuilds the screen from scratch. It runs first with only the nearby-deals
 * switch, read from the shared user, and again after refreshDataFromServer fetches the mall and
 * retailer lists, which adds one switch per mall and per retailer. Each switch change is written
 * at once into the shared user object and sent to the server with update_settings. If the request
 * fails, the change is undone in both the object and the switch. The spinner field is set only in
 * onCreateView, so the fetch has to run after it.
 */
package com.pelmemex.shopalerts.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;

public class NotificationSettingsFragment extends PreferenceFragment {
    /**
     * Mall and retailer lists from the server. This is null until a fetch succeeds, and while it
     * is null no mall or store category is shown. The field lives on the fragment, so a view
     * rebuilt later for the same instance skips the fetch.
     */
    private SAPI.NotifDataResponse notifDataResponse;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any server data exists, so the first screen holds only the nearby-deals
        // switch.
        reloadPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference list is wrapped in a FrameLayout so the spinner can sit centred on top of
        // it.
        FrameLayout frameLayout = new FrameLayout(getActivity());

        View superView = super.onCreateView(inflater, container, savedInstanceState);
        if (superView != null) {
            frameLayout.addView(superView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }

        progressBar = new ProgressBar(getActivity());
        progressBar.setVisibility(View.GONE);
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        ));

        // The fetch runs only while no earlier fetch has succeeded; after a failure the field
        // stays null, so the next view creation tries again.
        if (notifDataResponse == null) {
            refreshDataFromServer();
        }
        return frameLayout;
    }

    /**
     * Shows the spinner until either callback arrives. On success it parses the reply and rebuilds
     * the whole screen from it; on failure it leaves the current screen as it is.
     */
    private void refreshDataFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        new HttpClient().get("notif_settings_data")
            .addParam("user_id", User.sharedUser().getUserId())
            .execute(new HttpClient.SuccessCallback() {
                @Override
                public void onFailure(HttpClient.Result result) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(HttpClient.Result result) {
                    progressBar.setVisibility(View.GONE);
                    // A screen the user already left has no activity to build preferences in.
                    if (getActivity() == null) {
                        return;
                    }
                    notifDataResponse = SAPI.NotifDataResponse.fromJson(result.responseJson());
                    reloadPreferences();
                }
            });
    }

    private void reloadPreferences() {
        // A fresh screen replaces the old one, so calling this again after new data never leaves
        // duplicate switches.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

        // Magic Notifications
        final SwitchPreference nearbyPref = new SwitchPreference(getActivity());
        nearbyPref.setTitle("Nearby Deals");
        nearbyPref.setSummary("Deals for nearby stores/malls");
        // The switch shows the opposite of the stored flag: on means nearby notifications are
        // enabled.
        nearbyPref.setChecked(!SharedData.getInstance().user.disableMagicNotification);
        nearbyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean checked = (Boolean) newValue;
                // Choosing the value the switch already holds sends nothing.
                if (checked == nearbyPref.isChecked()) return true;
                // The shared user is changed before the request goes out, so the rest of the app
                // sees the new value at once; onFailure below reverts it.
                SharedData.getInstance().user.disableMagicNotification = !checked;

                new HttpClient().get("update_settings")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("disable_magic_notification", checked ? "0" : "1")
                    .execute(new HttpClient.SuccessCallback() {
                        @Override
                        public void onFailure(HttpClient.Result result) {
                            // Undoes the early change above: before the toggle the flag was
                            // checked.
                            SharedData.getInstance().user.disableMagicNotification = checked;
                            // Puts the switch back to how it was before the tap.
                            nearbyPref.setChecked(!checked);
                        }

                        @Override
                        public void onSuccess(HttpClient.Result result) {
                            // Nothing to do
                        }
                    });
                // Returning true lets the switch take the new value immediately, without waiting
                // for the server.
                return true;
            }
        });
        getPreferenceScreen().addPreference(nearbyPref);

        // Mall notif settings
        if (notifDataResponse != null && notifDataResponse.mallIdsAndNames.size() > 0) {
            PreferenceCategory mallNotifCategory = new PreferenceCategory(getActivity());
            // The category is attached to the screen before any switch is added to it, so its
            // children join a group that already belongs to the screen.
            getPreferenceScreen().addPreference(mallNotifCategory);
            mallNotifCategory.setTitle("Mall Notifications");

            for (SAPI.MallIdAndName mallIdAndName : notifDataResponse.mallIdsAndNames) {
                // The id is copied into a final local so each switch's listeners work on their own
                // mall.
                final Long mallId = mallIdAndName.id;
                final SwitchPreference pref = new SwitchPreference(getActivity());
                pref.setTitle(mallIdAndName.name);
                // A mall is switched on unless its id is in the user's blacklist.
                pref.setChecked(!SharedData.getInstance().user.mallNotifBlacklist.contains(mallId));

                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean checked = (Boolean) newValue;
                        if (checked == pref.isChecked()) return true;

                        if (checked) {
                            // Switching on removes the mall from the blacklist and switching off
                            // adds it.
                            SharedData.getInstance().user.mallNotifBlacklist.remove(mallId);
                        } else {
                            SharedData.getInstance().user.mallNotifBlacklist.add(mallId);
                        }

                        new HttpClient().get("update_settings")
                            .addParam("user_id", User.sharedUser().getUserId())
                            .addParam("mall_notif_blacklist", TextUtils.join(",", SharedData.getInstance().user.mallNotifBlacklist))
                            .execute(new HttpClient.SuccessCallback() {
                                @Override
                                public void onFailure(HttpClient.Result result) {
                                    // Reverses the blacklist edit made before the request, then
                                    // restores the switch.
                                    if (checked) {
                                        SharedData.getInstance().user.mallNotifBlacklist.add(mallId);
                                    } else {
                                        SharedData.getInstance().user.mallNotifBlacklist.remove(mallId);
                                    }
                                    pref.setChecked(!checked);
                                }

                                @Override
                                public void onSuccess(HttpClient.Result result) {
                                    // Nothing to do
                                }
                            });
                        return true;
                    }
                });

                mallNotifCategory.addPreference(pref);
            }
        }

        // Retailer notif settings
        if (notifDataResponse != null && notifDataResponse.retailerIds.size() > 0) {
            PreferenceCategory storeNotifCategory = new PreferenceCategory(getActivity());
            getPreferenceScreen().addPreference(storeNotifCategory);
            storeNotifCategory.setTitle("Store Notifications");

            for (final Long retailerId : notifDataResponse.retailerIds) {
                final SwitchPreference pref = new SwitchPreference(getActivity());
                // The title is the retailer id itself, so id 42 shows as "42".
                pref.setTitle(retailerId.toString());
                pref.setChecked(!SharedData.getInstance().user.retailerNotifBlacklist.contains(retailerId));

                pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        final boolean checked = (Boolean) newValue;
                        if (checked == ((SwitchPreference) preference).isChecked()) return true;

                        if (checked) {
                            SharedData.getInstance().user.retailerNotifBlacklist.remove(retailerId);
                        } else {
                            SharedData.getInstance().user.retailerNotifBlacklist.add(retailerId);
                        }

                        new HttpClient().get("update_settings")
                            .addParam("user_id", User.sharedUser().getUserId())
                            .addParam("retailer_notif_blacklist", TextUtils.join(",", SharedData.getInstance().user.retailerNotifBlacklist))
                            .execute(new HttpClient.SuccessCallback() {
                                @Override
                                public void onFailure(HttpClient.Result result) {
                                    if (checked) {
                                        SharedData.getInstance().user.retailerNotifBlacklist.add(retailerId);
                                    } else {
                                        SharedData.getInstance().user.retailerNotifBlacklist.remove(retailerId);
                                    }
                                    pref.setChecked(!checked);
                                }

                                @Override
                                public void onSuccess(HttpClient.Result result) {
                                    // Nothing to do
                                }
                            });
                        return true;
                    }
                });

                storeNotifCategory.addPreference(pref);
            }
        }
    }
}
