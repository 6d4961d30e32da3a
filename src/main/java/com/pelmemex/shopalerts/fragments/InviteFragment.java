/*
 * Shows the device's contacts that have a phone number as a multi-select list, collects the chosen
 * phone numbers and hands them to an SMS share intent. A CursorLoader started in onActivityCreated
 * feeds the contacts adapter. Tapping a row looks up that contact's numbers by lookup key and,
 * when there are several, asks which one to use through a dialog. The shared selectedPhoneNumbers
 * list drives the Send menu item's label and enabled state, so each change to it is followed by
 * invalidateOptionsMenu. When the share activity returns, the selection is reported to the server
 * and, if the launching intent supplied a tracking URL, to that URL as well, and then the activity
 * finishes.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loader callbacks itself, so onActivityCreated can pass this to initLoader.
 */
public class InviteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These keys are read from the hosting activity's intent, not from fragment arguments, so
     * callers put them on the Intent that starts the activity.
     */
    public static final String EXTRA_GROWTH_HACK_TYPE = "extra_growth_hack_type";
    public static final String EXTRA_INVITE_SINGLE = "extra_invite_single";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_TRACKING_URL = "extra_tracking_url";
    /**
     * Id of the single Send action, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_ID = 15213;
    /**
     * Request code passed to startActivityForResult in sendMessage; onActivityResult acts only on
     * this code.
     */
    private static final int SMS_REQUEST = 15212;
    private CursorAdapter contactsAdapter;
    /**
     * Numbers chosen so far, in tap order, possibly from several contacts; sendMessage, the menu
     * label and onActivityResult all read this list.
     */
    private List<String> selectedPhoneNumbers = new ArrayList<String>();
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Starts with no cursor; onLoadFinished swaps the contacts cursor in, and each row shows
        // only the display name.
        contactsAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return new ContactView(context);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                int col = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                ((ContactView) view).setText(cursor.getString(col));
            }
        };

        // In single mode the message is sent as soon as one number is chosen, without waiting for
        // the Send button.
        final boolean single = getActivity().getIntent().getBooleanExtra(EXTRA_INVITE_SINGLE, false);
        listView = new ListView(getActivity());
        // The ListView keeps the checked state per row position; the click handler reads it after
        // the toggle to decide whether the tap added or removed the contact.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(contactsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter's item is its cursor moved to this position, so the lookup key and
                // display name read below belong to the tapped contact.
                final Cursor cursor = (Cursor) contactsAdapter.getItem(position);
                int col = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                // Fetched on every tap, both when checking and when unchecking, so that unchecking
                // can strip all of this contact's numbers.
                final List<PhoneNumber> phoneNumbers = getPhoneNumbersAndTypes(cursor.getString(col));

                // Unchecking removes each of the contact's numbers, whichever one was picked;
                // List.remove drops one matching entry per number and does nothing for numbers not
                // present.
                if (!listView.isItemChecked(position))
                    for (PhoneNumber phoneNumber : phoneNumbers)
                        selectedPhoneNumbers.remove(phoneNumber.phoneNumber);
                else if (phoneNumbers.size() > 1) {
                    // Let the user pick which of the contact's numbers to invite
                    List<String> numbersForDisplay = new ArrayList<String>();
                    // Each entry reads like "(Mobile) 555 0100", with the label from
                    // getStringForPhoneType; the dialog's index maps back to the same position in
                    // phoneNumbers.
                    for (PhoneNumber phoneNumber : phoneNumbers)
                        numbersForDisplay.add("(" + getStringForPhoneType(phoneNumber.type) + ") " + phoneNumber.phoneNumber);

                    new ThemedAlertDialogBuilder(getActivity())
                            .setTitle(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))
                            .setItems(numbersForDisplay.toArray(new String[phoneNumbers.size()]),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the picked number is added, and the row stays
                                            // checked.
                                            selectedPhoneNumbers.add(phoneNumbers.get(which).phoneNumber);
                                            dialog.dismiss();
                                            // The outer invalidateOptionsMenu runs before the user
                                            // picks, so the menu is refreshed again here for the
                                            // count to include this number.
                                            getActivity().invalidateOptionsMenu();
                                            if (single)
                                                sendMessage();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling leaves no number of this contact selected, so the
                                    // row's check is undone to match selectedPhoneNumbers.
                                    listView.setItemChecked(position, false);
                                }
                            })
                            .show();
                } else {
                    // With exactly one number there is nothing to choose, so it goes straight into
                    // the selection.
                    selectedPhoneNumbers.add(phoneNumbers.get(0).phoneNumber);
                    if (single)
                        sendMessage();
                }
                getActivity().invalidateOptionsMenu();
            }
        });
        return listView;
    }

    /**
     * Folds the provider's phone types into four display labels: for example TYPE_CAR and TYPE_MMS
     * show as Mobile, TYPE_PAGER as Work, and TYPE_OTHER or a custom type falls to Other.
     */
    private String getStringForPhoneType(int type) {
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return "Home";

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                return "Mobile";

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                return "Work";

            default:
                return "Other";
        }
    }

    /**
     * Returns every number row for the contact with this lookup key, in provider order, each with
     * its TYPE code.
     */
    private List<PhoneNumber> getPhoneNumbersAndTypes(String lookupKey) {
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[]{lookupKey}, null);
        List<PhoneNumber> nums = new ArrayList<>();

        // moveToFirst is false for an empty result, which skips the loop and returns an empty
        // list.
        if (cursor.moveToFirst()) {
            do {
                PhoneNumber phoneNumber = new PhoneNumber();
                phoneNumber.phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber.type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                nums.add(phoneNumber);
            } while (cursor.moveToNext());
        }

        // Closed here because this cursor comes from a direct query, not from a loader.
        cursor.close();

        return nums;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader; its callbacks are onCreateLoader, onLoadFinished and
        // onLoaderReset below.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The label shows the count when there is a selection: three numbers give "Send (3)", and
        // none gives plain "Send".
        final String action = "Send" + (selectedPhoneNumbers.size() > 0 ? " (" + selectedPhoneNumbers.size() + ")" : "");
        MenuItem item = menu.add(Menu.NONE, MENU_ID, Menu.NONE, action);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Disabled while the selection is empty, so the menu cannot start a send with no
        // recipients.
        item.setEnabled(selectedPhoneNumbers.size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID) {
            sendMessage();
            return true;
        }
        return false;
    }

    /**
     * Called by the Send button and, in single mode, right after a number is chosen.
     */
    public void sendMessage() {
        String message = getActivity().getIntent().getStringExtra(EXTRA_MESSAGE);
        // Falls back to a default invite text ending with the current user's shortId when the
        // intent carries no message or an empty one.
        if (TextUtils.isEmpty(message))
            message = "Hey, you need to try this coupons app. Best deals ever! Download @ dealsapp.example/f/" + SharedData.getInstance().user.shortId;
        // The result comes back to onActivityResult under SMS_REQUEST.
        startActivityForResult(ShareIntent.get(message, "Check out this coupons app!", selectedPhoneNumbers), SMS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so the reporting below runs however the share
        // activity returned.
        if (requestCode == SMS_REQUEST) {
            // Builds an array like [{"phone_number":"555 0100"}], with each number exactly as it
            // was stored.
            JSONArray contactsData = new JSONArray();
            for (String number : selectedPhoneNumbers) {
                try {
                    contactsData.put(new JSONObject().put("phone_number", number));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Records the send with the hack type from the launching intent (1 when absent) and
            // channel 1.
            new HttpClient()
                    .get("record_send_growth_event")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("hack", getActivity().getIntent().getIntExtra(EXTRA_GROWTH_HACK_TYPE, 1))
                    .addParam("channel", 1)
                    .addParam("contacts_json", contactsData.toString())
                    .execute();

            String trackingUrl = getActivity().getIntent().getStringExtra(EXTRA_TRACKING_URL);
            if (!TextUtils.isEmpty(trackingUrl)) {
                List<String> nums = new ArrayList<>();
                // Strips every non-digit, so "+1 (555) 010-0100" becomes "15550100100"; the
                // cleaned numbers are then joined with commas.
                for (String number : selectedPhoneNumbers)
                    nums.add(number.replaceAll("[^0-9]", ""));

                new HttpClient()
                        .get(trackingUrl)
                        .addParam("status", "ok")
                        .addParam("invited_phone_numbers", TextUtils.join(",", nums))
                        .execute();
            }
            // Closes the hosting activity once the send attempt has been reported.
            getActivity().finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Lists only contacts with at least one phone number, sorted by display name; LOOKUP_KEY
        // is included because the click handler needs it to fetch the numbers.
        return new CursorLoader(
                getActivity(),
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0",
                null,
                ContactsContract.Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // swapCursor returns the old cursor without closing it, leaving the loader to manage the
        // cursors it delivers.
        contactsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader's cursor goes away.
        contactsAdapter.swapCursor(null);
    }

    /**
     * Holder for one phone row: the raw NUMBER string and the provider's TYPE code.
     */
    private class PhoneNumber {
        String phoneNumber;
        int type;
    }

    /**
     * Row view: an icon on the left and the contact name to its right.
     */
    private static class ContactView extends LinearLayout {
        private ImageView imageView;
        private TextView textView;

        public ContactView(Context context) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_action_accept_states);
            imageView.setPadding(Utils.dpToPx(3), Utils.dpToPx(8), Utils.dpToPx(3), Utils.dpToPx(8));
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(imageView, layoutParams);

            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setTextSize(18);
            textView.setTextColor(Color.parseColor("#222222"));
            textView.setTypeface(Fonts.AVENIR_LIGHT);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Weight 2 lets the name take the width left over after the icon.
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            addView(textView, layoutParams);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }
}
