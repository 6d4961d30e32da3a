/*
 * Carries out server-described actions on the screen of one activity. run switches on the action's
 * type and hands it to a handler. Each handler opens an activity, an outside app, a dialog or a
 * toast, reading its target from the action's fields or looking it up in SharedData. After any
 * listed type is handled, run can flag home data for refresh and fire the action's tracking URL.
 * Dialog buttons, dismiss handlers and URL fallbacks carry nested actions that go back through
 * run, so one tap can start several actions in turn.
 */
package com.pelmemex.shopalerts.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.activities.FavoritesActivity;
import com.pelmemex.shopalerts.activities.ImageActivity;
import com.pelmemex.shopalerts.activities.InviteActivity;
import com.pelmemex.shopalerts.activities.MallActivity;
import com.pelmemex.shopalerts.activities.RetailerActivity;
import com.pelmemex.shopalerts.activities.SimpleWaterfallActivity;
import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.fragments.ToastFragment;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Locale;

public class ActionDispatcher {
    /**
     * Makes a new dispatcher on each call; there is no caching.
     */
    public static ActionDispatcher from(Activity activity) {
        return new ActionDispatcher(activity);
    }

    public ActionDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void run(final SAPI.Action action) {
        // An action type this version does not know is parsed as null.
        if (action == null || action.actionType == null) {
            return;
        }

        // SHAREFB, NONVISUAL and IOSURLSCHEME do nothing themselves but still reach the refresh
        // and tracking steps below.
        switch (action.actionType) {
            case NAVTOWEBVIEW:
                handleNavToWebView(action);
                break;
            case NAVTOIMAGE:
                handleNavToImage(action);
                break;
            case ALERT:
                handleAlert(action);
                break;
            case NAVTOWATERFALL:
                handleNavToWaterfall(action);
                break;
            case NAVTORETAILER:
                handleNavToRetailer(action);
                break;
            case NAVTOMALL:
                handleNavToMall(action);
                break;
            case SMSINVITESINGLE:
                handleSmsInviteSingle(action);
                break;
            case SMSINVITEMULTI:
                handleSmsInviteMulti(action);
                break;
            case COMPOSESMS:
                handleComposeSms(action);
                break;
            case SHAREFB:
                break;
            case NONVISUAL:
                break;
            case IOSURLSCHEME:
                break;
            case RATE:
                handleRate(action);
                break;
            case NAVTOCIRCULAR:
                handleNavToCircular(action);
                break;
            case NAVTOFAVORITES:
                handleNavToFavorites(action);
                break;
            case SHOWMIXPANELSURVEY:
                showMixPanelSurvey(action);
                break;
            case ANDROIDOPENURL:
                handleOpenUrl(action);
                break;
            case SHOWTOAST:
                handleShowToast(action);
                break;
            case NAVTOMAP:
                handleNavToMap(action);
                break;
            case NAVTODEAL:
                handleNavToDeal(action);
                break;
            case NAVTOTEXTVIEW:
                handleNavToTextView(action);
                break;
            default:
                // Any type not listed above returns here and skips both the refresh flag and the
                // tracking request.
                return;
        }
        if(action.homeDataNeedsRefresh){
            SharedData.getInstance().setNeedsRefresh(true);
        }

        if (!TextUtils.isEmpty(action.trackingUrl)) {
            // Sent with no callback, so a failed tracking request is neither retried nor reported.
            new HttpClient().get(action.trackingUrl).execute();
        }
    }

    private void handleNavToWebView(final SAPI.Action action) {
        // useNative hands the raw URL to whichever app handles ACTION_VIEW; otherwise the in-app
        // web view is used.
        if (action.useNative) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(action.url));
            activity.startActivity(i);
        } else {
            Intent i = new Intent(activity, WebViewActivity.class);
            i.putExtra("refresh_on_resume_behavior", 0);
            i.putExtra("cache_wv", true);
            i.putExtra("no_cache_update", false);
            i.putExtra("disable_javascript_interface", action.disablePcUrls);
            boolean useDefaultScaling = true;
            boolean zoomEnabled = true;
            // With no URL, no "url" extra is set, and scaling and zoom stay on.
            if (!TextUtils.isEmpty(action.url)) {
                String absoluteUrl = Utils.resolveUrl(action.url);
                i.putExtra("url", absoluteUrl);

                Uri uri = Uri.parse(absoluteUrl);
                // Pages from the app's own server host show with fixed scaling and no zoom. Other
                // hosts keep both. The host check ignores case.
                if (Utils.getServerBaseUri().getHost().equalsIgnoreCase(uri.getHost())) {
                    useDefaultScaling = false;
                    zoomEnabled = false;
                }
            }
            if (!TextUtils.isEmpty(action.title)) {
                i.putExtra("title", action.title);
            }
            i.putExtra("default_scaling", useDefaultScaling);
            i.putExtra("zoom_enabled", zoomEnabled);
            activity.startActivity(i);
        }
    }

    private void handleNavToImage(final SAPI.Action action) {
        Intent i = new Intent(activity, ImageActivity.class);
        if (!TextUtils.isEmpty(action.url)) {
            i.putExtra("extra_image_url", action.url);
        }
        activity.startActivity(i);
    }

    private void handleAlert(final SAPI.Action action) {
        ThemedAlertDialogBuilder dialogBuilder = new ThemedAlertDialogBuilder(activity);
        if (!TextUtils.isEmpty(action.title)) {
            dialogBuilder.setTitle(action.title);
        }
        if (!TextUtils.isEmpty(action.titleImageUrl)) {
            ImageView iv = new ImageView(activity);
            dialogBuilder.setCustomTitle(iv);
            ShopularPicasso.with(activity).load(action.titleImageUrl).into(iv);
        }

        // A null list is replaced with an empty one so that getCount and the click handler can use
        // it without null checks. Then only the description row shows.
        if (action.alertButtons == null) {
            action.alertButtons = new ArrayList<SAPI.AlertButton>();
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Row 0 is the description and rows 1..n are the buttons, so a button's index is
                // position - 1. With 2 buttons the count is 3, and row 2 maps to alertButtons[1].
                return action.alertButtons.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getItemViewType(int position) {
                // Two view types keep the description row and button rows from reusing each
                // other's views, so each recycled view already has the setup its branch expects.
                return position == 0 ? 0 : 1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == 0) {            // descrip text
                    if (convertView == null) {
                        convertView = new TextView(activity);
                        ((TextView) convertView).setTextSize(18);
                        ((TextView) convertView).setTypeface(Fonts.AVENIR_LIGHT);
                        ((TextView) convertView).setPaintFlags(((TextView) convertView).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                        ((TextView) convertView).setGravity(Gravity.CENTER);
                        // Row 0 is created once per view and then only gets its text reset on
                        // reuse.
                        convertView.setPadding(Utils.dpToPx(14), Utils.dpToPx(8), Utils.dpToPx(14), Utils.dpToPx(8));
                        convertView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;                //  to prevent touches passing down to the dialog
                            }
                        });
                    }
                    ((TextView) convertView).setText(action.descriptionText);
                } else {    // alert button text

                    if (convertView == null) {
                        convertView = new TextView(activity);
                        ((TextView) convertView).setTextSize(18);
                        ((TextView) convertView).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        ((TextView) convertView).setGravity(Gravity.CENTER);
                        ((TextView) convertView).setTypeface(Fonts.AVENIR_LIGHT);
                        ((TextView) convertView).setPaintFlags(((TextView) convertView).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                        // Button rows are at least 48dp high so they are easy to tap.
                        convertView.setPadding(Utils.dpToPx(14), 0, Utils.dpToPx(15), 0);
                        convertView.setMinimumHeight(Utils.dpToPx(48));
                    }
                    SAPI.AlertButton button = action.alertButtons.get(position - 1);
                    if (!TextUtils.isEmpty(button.bgColor)) {
                        // Color.parseColor throws on a string it cannot read, so bgColor must be a
                        // color string it accepts.
                        int bgColor = Color.parseColor(button.bgColor);
                        float[] hsv = new float[3];
                        Color.colorToHSV(bgColor, hsv);
                        // The pressed shade moves the HSV brightness away from the middle. A value
                        // of 0.9 becomes 0.72 and 0.4 becomes 0.48. The brightening branch only
                        // takes values up to 0.5, so it never goes past 0.6.
                        hsv[2] *= hsv[2] > 0.5 ? 0.8 : 1.2;
                        StateListDrawable drawable = new StateListDrawable();
                        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(hsv)));
                        // StateListDrawable uses the first state that matches. The pressed entry
                        // comes first, and the empty state set catches every other state.
                        drawable.addState(new int[]{}, new ColorDrawable(bgColor));
                        convertView.setBackgroundDrawable(drawable);
                    }

                    if (!TextUtils.isEmpty(button.textColor)) {
                        ((TextView) convertView).setTextColor(Color.parseColor(button.textColor));
                    }

                    ((TextView) convertView).setText(action.alertButtons.get(position - 1).text);
                }
                return convertView;
            }
        };
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which counts rows including the description, so 0 is ignored. A button runs only
                // if it has an action, and its nested action goes through run with its own refresh
                // and tracking.
                if (which > 0 && action.alertButtons.get(which - 1).action != null) {
                    run(action.alertButtons.get(which - 1).action);
                    dialog.dismiss();
                }
            }
        });

        // Cancel fires on back or an outside touch, not on the dismiss call after a button tap, so
        // dismissAction runs only when the user leaves without choosing.
        if (action.dismissAction != null) {
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Runs through a fresh dispatcher for the same activity.
                    new ActionDispatcher(activity).run(action.dismissAction);
                }
            });
        }

        dialogBuilder.show();
    }

    private void handleNavToWaterfall(final SAPI.Action action) {
        Intent i = new Intent(activity, SimpleWaterfallActivity.class);
        if (!TextUtils.isEmpty(action.title)) {
            i.putExtra("extra_title", action.title);
        }
        // Intent extras need a primitive array, so the boxed id list is copied into a long[]. A
        // null or empty list adds no extra.
        if (action.dealIds != null && action.dealIds.size() > 0) {
            long[] dealIds = new long[action.dealIds.size()];
            for (int j = 0; j < action.dealIds.size(); j++) {
                dealIds[j] = action.dealIds.get(j);
            }
            i.putExtra("extra_deal_ids", dealIds);
        }
        activity.startActivity(i);
    }

    private void handleNavToRetailer(final SAPI.Action action) {
	    Intent i = new Intent(activity, RetailerActivity.class);

        // Without a retailerId the activity opens with no "retailer" extra. With one, the extra is
        // whatever the lookup returns.
        if(action.retailerId != null){
            SAPI.Retailer retailer = SharedData.getInstance().getRetailerById(action.retailerId);
            i.putExtra("retailer", retailer);
        }

        activity.startActivity(i);
    }

    private void handleNavToMall(final SAPI.Action action) {
        SAPI.Mall mall = SharedData.getInstance().getMallWithId(action.mallId);
        // The activity opens only when SharedData knows the mall.
        if (mall != null) {
            Intent intent = new Intent(activity, MallActivity.class);
            intent.putExtra("mall", mall);
            activity.startActivity(intent);
        }
    }

    private void handleSmsInviteSingle(final SAPI.Action action) {
        Intent i = new Intent(activity, InviteActivity.class);
        // The single flag is the only difference from handleSmsInviteMulti. Both pass the tracking
        // URL and the growth hack type only when they are set.
        i.putExtra("extra_invite_single", true);

        if (!TextUtils.isEmpty(action.inviteTrackingUrl)) {
            i.putExtra("extra_tracking_url", action.inviteTrackingUrl);
        }
        if (action.growthHackType != null) {
            // The boxed value is unboxed to an int extra.
            i.putExtra("extra_growth_hack_type", action.growthHackType.intValue());
        }

        activity.startActivity(i);
    }

    private void handleSmsInviteMulti(final SAPI.Action action) {
        Intent i = new Intent(activity, InviteActivity.class);
        if (!TextUtils.isEmpty(action.inviteTrackingUrl)) {
            i.putExtra("extra_tracking_url", action.inviteTrackingUrl);
        }
        if (action.growthHackType != null) {
            i.putExtra("extra_growth_hack_type", action.growthHackType.intValue());
        }
        activity.startActivity(i);
    }

    private void handleComposeSms(final SAPI.Action action) {
        // The action's message plus a fixed second text go to ShareIntent, and the result is
        // started as is.
        activity.startActivity(ShareIntent.get(action.message, "Check out this coupons app!"));
    }

    private void handleRate(final SAPI.Action action) {
        Rating.prompt(activity);
    }

    private void handleNavToCircular(final SAPI.Action action) {
        Intent i = new Intent(activity, DealActivity.class);
        // Like handleNavToDeal, this opens DealActivity only when the deal id is set and
        // SharedData holds that deal; otherwise nothing happens.
        if (action.dealId != null) {
            SAPI.Deal deal = SharedData.getInstance().getDeal(action.dealId);
            if (deal != null) {
                i.putExtra("extra_deal", deal);
                activity.startActivity(i);
            }
        }
    }

    private void handleNavToFavorites(final SAPI.Action action) {
        Intent i = new Intent(activity, FavoritesActivity.class);
        if (action.retailerIds != null && action.retailerIds.size() > 0) {
            long[] retailerIds = new long[action.retailerIds.size()];
            for (int j = 0; j < action.retailerIds.size(); j++) {
                retailerIds[j] = action.retailerIds.get(j);
            }
            i.putExtra("extra_recently_added_retailers", retailerIds);
        }
        activity.startActivity(i);
    }

    private void showMixPanelSurvey(final SAPI.Action action) {
        // Needs a token and API level 14 or higher. The user is identified by id before a survey
        // is requested, so any survey shown matches that person.
        if (action.mixpanelToken != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, action.mixpanelToken);
            mixpanel.getPeople().identify(User.sharedUser().getUserId());
            mixpanel.getPeople().showSurveyIfAvailable(activity);
        }
    }

    private void handleOpenUrl(final SAPI.Action action) {
        if (!TextUtils.isEmpty(action.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.url));
            // resolveActivity checks that some app can open the URL. If none can, fallbackAction
            // goes through run with its own refresh and tracking. The outer action's tracking
            // still follows in run. An empty URL does nothing, not even the fallback.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else if (action.fallbackAction != null) {
                run(action.fallbackAction);
            }
        }
    }

    private void handleShowToast(final SAPI.Action action) {
        // The fragment is shown under the tag "toast".
        ToastFragment.newInstance(action.toastContent).show(activity.getFragmentManager(), "toast");
    }

    private void handleNavToMap(final SAPI.Action action){
        String title = action.title;
        String address = action.address;
        Double lat = action.lat;
        Double lng = action.lng;

        Uri gmmIntentUri = null;

        // Query source by priority: address, then coordinates, then title. With none of them, no
        // map opens.
        if(address != null){
            gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
        }
        else if(lat != null && lng != null){
            // %f gives six decimals, so 40.5 and -73.25 become "geo:0,0?q=40.500000,-73.250000".
            // Locale.US keeps the decimal point from turning into a comma, which would merge with
            // the comma between the numbers.
            gmmIntentUri = Uri.parse("geo:0,0?q=" + String.format(Locale.US, "%f,%f", lat, lng));
        }
        else if (title != null) {
            gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(title));
        }

        if(gmmIntentUri != null){
            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            mapIntent.setData(gmmIntentUri);
            // Starts only if an app can open geo: URIs; otherwise the action is dropped silently.
            if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(mapIntent);
            }
        }
    }

    private void handleNavToDeal(final SAPI.Action action) {
        Intent i = new Intent(activity, DealActivity.class);
        if (action.dealId != null) {
            SAPI.Deal deal = SharedData.getInstance().getDeal(action.dealId);
            if (deal != null) {
                i.putExtra("extra_deal", deal);
                activity.startActivity(i);
            }
        }
    }

    private void handleNavToTextView(final SAPI.Action action){
        // With no description text, no dialog is shown.
        if(!TextUtils.isEmpty(action.descriptionText)){
            TextView contentTxt = new TextView(activity);
            contentTxt.setPaintFlags(contentTxt.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            contentTxt.setTypeface(Fonts.AVENIR_LIGHT);
            contentTxt.setPadding(Utils.dpToPx(16), Utils.dpToPx(8), Utils.dpToPx(16), Utils.dpToPx(8));
            contentTxt.setText(action.descriptionText);
            contentTxt.setTextSize(16);
            contentTxt.setBackgroundColor(Color.TRANSPARENT);

            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(contentTxt);

            View divider = new View(activity);
            divider.setBackgroundColor(Color.DKGRAY);

            Button okbutton = new Button(activity);
            okbutton.setPaintFlags(okbutton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            okbutton.setTypeface(Fonts.AVENIR_LIGHT);
            okbutton.setText("OK");
            StateListDrawable yesDrawable = new StateListDrawable();
            // Pressed is added first so it wins over the WILD_CARD entry, which matches every
            // state.
            yesDrawable.addState(new int[]{android.R.attr.state_pressed}, activity.getResources().getDrawable(R.color.simple_background_pressed));
            yesDrawable.addState(StateSet.WILD_CARD, activity.getResources().getDrawable(android.R.color.white));
            okbutton.setBackgroundDrawable(yesDrawable);

            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            content.addView(scrollView, contentlp);
            LinearLayout.LayoutParams dividerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            content.addView(divider, dividerlp);
            LinearLayout.LayoutParams okbuttonlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            content.addView(okbutton, okbuttonlp);


            // A null title becomes an empty one. The dialog can be closed by back, an outside
            // touch or OK.
            final AlertDialog alertDialog = new ThemedAlertDialogBuilder(activity).setView(content).setCancelable(true).setTitle(action.title!=null?action.title:"").show();
            alertDialog.setCanceledOnTouchOutside(true);


            // The listener is attached after show because it needs the dialog returned by show.
            okbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Every intent, dialog and fragment manager used above comes from this activity.
     */
    private Activity activity;
}
