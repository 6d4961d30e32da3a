/*
 * Shows an editable name and email form in an alert dialog and hands the typed values to the host
 * activity's Callback when Save is pressed. The fields are filled from the saved instance state if
 * there is one, or else from the shared user. A text watcher on both fields asks shouldEnableSave
 * whether Save is enabled; that check also needs isTextChanged, so Save stays off until the user
 * edits a field. When a privacy or terms action is present, a centred caption with clickable
 * titles runs that action through ActionDispatcher. Save and Cancel both log an analytics event
 * recording which fields were non-empty.
 */
package com.pelmemex.shopalerts.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;

import java.util.HashMap;

public class UpdateUserInfoDialog extends DialogFragment {
    /**
     * Implemented by the host activity; onAttach keeps it only when the activity implements this
     * interface.
     */
    public interface Callback {
        public void onUserInfoSaved(String name, String email);
    }
    public static UpdateUserInfoDialog newInstance() {
        return new UpdateUserInfoDialog();
    }
    /**
     * Bundle keys for the in-progress field text, written by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String USER_NAME = "user_name";
    private static final String USER_EMAIL = "user_email";

    private String currentUserName;
    private String currentUserEmail;
    private EditText etName;
    private EditText etEmail;
    private Callback callback;

    /**
     * Becomes true only after a user edit, because the watcher is attached after the fields are
     * prefilled and setText does not set it. Each call of onCreateDialog clears it, so after a
     * rebuild Save stays off until another edit, even when the restored text differs from the
     * stored user.
     */
    private boolean isTextChanged = false;

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state holds the text as typed, which may be empty, and takes precedence over the
        // shared user; with neither, both values stay null and the fields show only their hints.
        if(savedInstanceState != null) {
            currentUserName = savedInstanceState.getString(USER_NAME);
            currentUserEmail = savedInstanceState.getString(USER_EMAIL);
        } else {
            SAPI.User user = SharedData.getInstance().user;
            currentUserName = (user != null) ? user.firstName : null;
            currentUserEmail = (user != null) ? user.email : null;
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same length limit applies to both fields; the LengthFilter also cuts text passed to
        // setText, so a longer prefilled value is shortened.
        final int MAX_CHARS = getActivity().getResources().getInteger(R.integer.max_characters_for_text_input);

        isTextChanged = false;

        final LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Name of the user
        etName = new EditText(getActivity());
        etName.setHint("Name");
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CHARS)});
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));
        // Null or empty values are skipped, leaving the hint visible.
        if(!TextUtils.isEmpty(currentUserName)){
            etName.setText(currentUserName);
        }
        linearLayout.addView(etName);

        // Email of the user
        etEmail = new EditText(getActivity());
        etEmail.setHint("Email");
        etEmail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CHARS)});
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmail.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));
        if(!TextUtils.isEmpty(currentUserEmail)){
            etEmail.setText(currentUserEmail);
        }
        linearLayout.addView(etEmail);

        // Privacy Policy
        final SAPI.Action privacyAction = SharedData.getInstance().privacyPolicyAction;
        // Terms of Use
        final SAPI.Action termsAction = SharedData.getInstance().termsOfUseAction;

        // The caption is built when at least one action exists, and null or empty titles are left
        // out. A privacy title Privacy with no terms action gives an empty separator and a caption
        // of just Privacy; two titles give Privacy & Terms. If both titles are empty, an empty
        // caption view is still added.
        if(privacyAction != null || termsAction != null) {
            String privacyName = (privacyAction != null ? privacyAction.title : "");
            String termsName = (termsAction != null ? termsAction.title : "");
            String separator = (!TextUtils.isEmpty(privacyName) && !TextUtils.isEmpty(termsName)) ? " & " : "";
            CustomSpannableStringBuilder legalCaptionCSSB = new CustomSpannableStringBuilder();
            // Legal link
            if(privacyAction != null && !TextUtils.isEmpty(privacyName)) {
                ClickableSpan spanLeft = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        // getActivity is read at click time, so the action runs against the
                        // activity the dialog is attached to at that moment.
                        ActionDispatcher.from(getActivity()).run(privacyAction);
                    }
                };
                legalCaptionCSSB.append(privacyName, spanLeft);

            }
            if(!TextUtils.isEmpty(separator)) {
                legalCaptionCSSB.append(separator);
            }

            // Legal link
            if(termsAction != null && !TextUtils.isEmpty(termsName)) {
                ClickableSpan spanRight = new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        ActionDispatcher.from(getActivity()).run(termsAction);
                    }
                };
                legalCaptionCSSB.append(termsName, spanRight);

            }
            TextView tvLegal = new TextView(getActivity());
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            tvLegal.setMovementMethod(LinkMovementMethod.getInstance());
            tvLegal.setText(legalCaptionCSSB);
            tvLegal.setGravity(Gravity.CENTER);
            tvLegal.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));
            linearLayout.addView(tvLegal);
        }

        // building dialog
        final AlertDialog dialog = new ThemedAlertDialogBuilder(getActivity())
                .setTitle("Account Info")
                .setView(linearLayout)
                .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    // The analytics flags are taken before the text is read; callback is called
                    // directly, so the host activity has to implement Callback for Save to reach
                    // it.
                    @Override public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> extras = new HashMap<String, Object>();
                        extras.put("email_set", !TextUtils.isEmpty(etEmail.getText()));
                        extras.put("name_set", !TextUtils.isEmpty(etName.getText()));
                        Analytics.logActivity(Analytics.ActivityType.MENU_SET_EMAIL_SAVE_CLICK, extras);
                        String name = etName.getText().toString();
                        String email = etEmail.getText().toString();
                        callback.onUserInfoSaved(name, email);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        HashMap<String, Object> extras = new HashMap<String, Object>();
                        extras.put("email_set", !TextUtils.isEmpty(etEmail.getText()));
                        extras.put("name_set", !TextUtils.isEmpty(etName.getText()));
                        Analytics.logActivity(Analytics.ActivityType.MENU_SET_EMAIL_CANCEL_CLICK, extras);
                    }
                })
                .setCancelable(true).create();

        // One watcher serves both fields. dialog.getButton is reached only after a user edit, when
        // the dialog has been shown and its buttons exist.
        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                isTextChanged = true;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(shouldEnableSave());
            }
        };

        etName.addTextChangedListener(textWatcher);
        etEmail.addTextChangedListener(textWatcher);

        // Asks for the soft keyboard to open when the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * Keeps the current field text so onCreate can refill the fields after the fragment is
     * recreated.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_NAME, etName.getText().toString());
        outState.putString(USER_EMAIL, etEmail.getText().toString());
    }

    /**
     * Save starts disabled so unchanged prefilled data cannot be resubmitted; the dialog is shown
     * in super.onStart, and from then on the text watcher enables Save.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(shouldEnableSave());
    }


    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof Callback) {
            callback = (Callback) activity;
        }
    }

    /**
     * True only when both fields are non-empty, a field has been edited since the dialog was
     * built, and the email passes Utils.isValidEmail. For example, prefilled valid values with no
     * edit give false, while changing one letter of the name gives true.
     */
    private boolean shouldEnableSave() {
        boolean isNameEmpty = TextUtils.isEmpty(etName.getText());
        boolean isEmailEmpty = TextUtils.isEmpty(etEmail.getText());
        boolean isEmailValid = Utils.isValidEmail(etEmail.getText());

        return (!isNameEmpty && !isEmailEmpty && isTextChanged && isEmailValid);
    }
}
