/*
 * Builds a settings screen in code with three switches that turn kinds of notification on or off.
 * Each switch shows the opposite of a disable flag on the shared user. A change updates that flag
 * at once and sends it to the server, and both are restored if the request fails. The third switch
 * also restarts the geo service through a change listener. Row types that open a web page, an
 * activity or an email draft on tap are defined here too.
 */
package com.pelmemex.shopalerts.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.location.GeoService;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;

// settings screen
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built from code, not from an XML resource, so every row below is added by
        // hand.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        // The switches show "enabled", so each is checked with the negation of the user's matching
        // disable flag.
        getPreferenceScreen().addPreference(new OptionPreference(getActivity(), "Favorite Stores", "New hot deals from your favorite stores", "disable_daily_notification", !SharedData.getInstance().user.disableDailyNotification));
        getPreferenceScreen().addPreference(new OptionPreference(getActivity(), "Weekend Highlights", "Hottest Deals for the weekend", "disable_weekend_notification", !SharedData.getInstance().user.disableWeekendNotification));
        getPreferenceScreen().addPreference(new OptionPreference(getActivity(), "Nearby Deals", "Deals for nearby stores/malls", "disable_magic_notification", !SharedData.getInstance().user.disableMagicNotification, new OptionPreference.OptionPreferenceChangeListener() {
            @Override
            public void onOptionChanged(boolean checked) {
                // Runs on every change of this switch, before the server has answered. The new
                // state is ignored here and the service is started with fixed arguments.
                GeoService.startService("settings", false);
            }
        }));
    }

    // settings option list item
    private static class OptionPreference extends SwitchPreference {
        /**
         * Same as the full constructor, with no extra change listener.
         */
        public OptionPreference(Context context, String title, String subtitle, String setting, boolean checked) {
            this(context, title, subtitle, setting, checked, null);
        }

        public OptionPreference(Context context, String title, String subtitle, final String setting, boolean checked, final OptionPreferenceChangeListener listener) {
            super(context);
            setTitle(title);
            setSummary(subtitle);
            setChecked(checked);
            optionPreferenceChangeListener = listener;
            setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, final Object newValue) {
                    // newValue is the proposed state. isChecked() still returns the old one,
                    // because the preference applies newValue only after this method returns true.
                    boolean checked = (Boolean) newValue;

                    if (checked != isChecked()) {
                        // The stored flag is the inverse of the switch: turning it on sets
                        // disabled to false.
                        setUserFlag(setting, !checked);

                        // The server gets the disable flag as text, for example "0" when the
                        // switch turns on and "1" when it turns off, keyed by the same setting
                        // name.
                        new HttpClient().get("update_settings").addParam("user_id", User.sharedUser().getUserId()).addParam(setting, checked ? "0" : "1").execute(new HttpClient.SuccessCallback() {
                            @Override
                            public void onFailure(HttpClient.Result result) {
                                // On failure the switch and the local user flag set above revert
                                // to their earlier state.
                                setChecked(!checked);
                                setUserFlag(setting, checked);
                            }

                            @Override
                            public void onSuccess(HttpClient.Result result) {

                            }
                        });
                    }

                    // The listener fires whether or not the state actually changed.
                    if (optionPreferenceChangeListener != null) {
                        optionPreferenceChangeListener.onOptionChanged(checked);
                    }

                    // Returning true lets the switch take newValue; returning false would keep the
                    // old state on screen.
                    return true;
                }
            });
        }

        /**
         * Maps a setting key to its field on the shared user. Any other key leaves the user
         * unchanged.
         */
        private static void setUserFlag(String setting, boolean disabled) {
            if (setting.equals("disable_daily_notification")) {
                SharedData.getInstance().user.disableDailyNotification = disabled;
            } else if (setting.equals("disable_weekend_notification")) {
                SharedData.getInstance().user.disableWeekendNotification = disabled;
            } else if (setting.equals("disable_magic_notification")) {
                SharedData.getInstance().user.disableMagicNotification = disabled;
            }
        }

        public interface OptionPreferenceChangeListener {
            public void onOptionChanged(boolean checked);
        }

        private OptionPreferenceChangeListener optionPreferenceChangeListener;
    }

    // settings navigation item
    private static class NavigationPreference extends Preference {
        /**
         * Activity class started when the row is tapped.
         */
        Class klass;

        public NavigationPreference(Context context, String title, String subtitle, Class klass) {
            super(context);
            setTitle(title);
            setSummary(subtitle);
            this.klass = klass;
        }

        @Override
        protected void onClick() {
            // The activity is started from the context the preference was built with.
            Intent i = new Intent(getContext(), klass);
            getContext().startActivity(i);
        }
    }

    // opens a link in a web view
    private static class LinkPreference extends Preference {
        public LinkPreference(Context context, String title, String subtitle, String url) {
            super(context);
            setTitle(title);
            setSummary(subtitle);
            this.url = url;
        }

        @Override
        protected void onClick() {
            Intent i = new Intent(getContext(), WebViewActivity.class);
            // The link is passed under the "url" extra, the same key handleNavToWebView uses for
            // WebViewActivity.
            i.putExtra("url", url);
            getContext().startActivity(i);
        }

        private String url;
    }

    // email support
    private static class EmailPreference extends Preference {
        public EmailPreference(Context context, String title, String subtitle, String subject, String body) {
            super(context);
            setTitle(title);
            setSummary(subtitle);
            this.subject = subject;
            this.body = body;
        }

        @Override
        protected void onClick() {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The MIME type message/rfc822 limits the chooser to apps that handle mail messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            getContext().startActivity(i);
        }

        private String body;
        private String subject;
    }
}
