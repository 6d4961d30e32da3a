/*
 * Shows a sign-up form with email and password fields, a sign-up button and an optional line of
 * terms links, and creates an account through the API. newInstance puts the view source and two
 * serializable actions in the arguments; onCreate reads the view source, and onCreateView reads
 * the actions, binds the views, builds the terms text and starts a background profile load that
 * can prefill the email. A button tap runs validateInputs, then confirmEmailAddress asks the user
 * to confirm, and its Yes button calls submitSignUp. submitSignUp disables the button behind a
 * progress dialog until the request callback logs the user in or shows an error, and then enables
 * it again.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.ProfileHelper;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;
import com.pelmemex.shopalerts.networking.ApiRequest;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.TabStyle;
import com.pelmemex.shopalerts.views.CustomFontTextView;

import java.util.HashMap;

import okhttp3.MultipartBody;

import org.json.JSONObject;

public class SignUpFragment extends Fragment {
    /**
     * ButterKnife fills these four view fields during ButterKnife.bind in onCreateView, through
     * SignUpFragment_ViewBinding, so nothing may touch them before that call.
     */
    @BindView(R.id.ilEmail)
    TextInputLayout mIlEmail;
    @BindView(R.id.ilPassword)
    TextInputLayout mIlPassword;
    @BindView(R.id.btnSignUp)
    Button mSignUpBtn;
    @BindView(R.id.tvTerms)
    CustomFontTextView mtvTerms;

    /**
     * Argument keys written by newInstance and read back in onCreate and onCreateView.
     */
    public static final String ARG_VIEW_SOURCE = "arg_view_source";
    public static final String ARG_TERMS_OF_USE_ACTION = "arg_terms_of_use_action";
    public static final String ARG_PRIVACY_POLICY_ACTION = "arg_privacy_policy_action";
    /**
     * Read from the arguments in onCreate and sent as "view_source" with the sign-up-clicked
     * analytics event; it is null when newInstance was given null.
     */
    private String viewSource;

    /**
     * The actions go in with putSerializable, so SAPI.Action has to be Serializable. Either action
     * may be null, which leaves its link out of the terms text; when both are null the terms view
     * keeps whatever text its layout gives it.
     */
    public static SignUpFragment newInstance(String viewSource, SAPI.Action termsOfUseAction, SAPI.Action privacyPolicyAction) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_SOURCE, viewSource);
        args.putSerializable(ARG_TERMS_OF_USE_ACTION, termsOfUseAction);
        args.putSerializable(ARG_PRIVACY_POLICY_ACTION, privacyPolicyAction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for an instance not built through newInstance, and this line
        // would then throw.
        this.viewSource = getArguments().getString(ARG_VIEW_SOURCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_signup, container, false);
        // Binding has to come before the listener and the terms setup below, because both use
        // bound fields.
        ButterKnife.bind(this, root);

        // Sign up button listener
        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On failure validateInputs has already put error messages on the input layouts,
                // so only the button is re-enabled here.
                boolean valid = validateInputs();
                if(!valid){
                    resetSignUpButton();
                }
                else{
                    confirmEmailAddress();
                }
            }
        });
        final SAPI.Action privacyPolicyAction = (SAPI.Action) getArguments().getSerializable(ARG_PRIVACY_POLICY_ACTION);
        final SAPI.Action termsOfUseAction = (SAPI.Action) getArguments().getSerializable(ARG_TERMS_OF_USE_ACTION);
        // show terms of use and privacy policy
        if (privacyPolicyAction != null || termsOfUseAction != null) {
            String privacyText;
            if (privacyPolicyAction != null) {
                privacyText = privacyPolicyAction.title;
            } else {
                privacyText = "";
            }
            String termsText;
            if (termsOfUseAction != null) {
                termsText = termsOfUseAction.title;
            } else {
                termsText = "";
            }
            String middle;
            // The separator goes in only when both titles are non-empty; for example, titles
            // "Terms" and "Privacy" end the line with "Terms & Privacy", while a terms title alone
            // ends it with "Terms".
            if (!TextUtils.isEmpty(privacyText) && !TextUtils.isEmpty(termsText)) {
                middle = " & ";
            } else {
                middle = "";
            }
            CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();
            builder.append("By tapping \"Sign Up,\" I agree to Brightmart's ");
            // Each link is its title carrying a ClickableSpan whose tap passes the action to
            // ActionDispatcher for the current activity; a null action or an empty title adds
            // nothing.
            if (termsOfUseAction != null && !TextUtils.isEmpty(termsText)) {

                builder.append(
                        termsText,
                        new ClickableSpan() {
                            @Override
                            public void onClick(final View widget) {
                                ActionDispatcher.from(getActivity())
                                        .run(termsOfUseAction);
                            }
                        });
            }
            if (!TextUtils.isEmpty(middle)) {
                builder.append(middle);
            }
            if (privacyPolicyAction != null && !TextUtils.isEmpty(privacyText)) {
                builder.append(
                        privacyText,
                        new ClickableSpan() {
                            @Override
                            public void onClick(final View widget) {
                                ActionDispatcher.from(getActivity())
                                        .run(privacyPolicyAction);
                            }
                        });
            }
            mtvTerms.setText(builder);
            // LinkMovementMethod lets the ClickableSpans react to taps; without it the titles
            // would show but do nothing.
            mtvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Set email from profile if available
        AsyncTask<Object, Object, JSONObject> getEmailTask = new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {

                return ProfileHelper.loadProfile();
            }
            @Override
            protected void onPostExecute(JSONObject profile) {
                applyEmail(profile);
            }
            protected void applyEmail(JSONObject profile) {
                super.onPostExecute(profile);

                String email = ProfileHelper.getEmail(profile);

                // The email is filled in only if the profile has one and the field is still empty,
                // so text typed while the profile loads is kept.
                if (!TextUtils.isEmpty(email)) {
                    if (TextUtils.isEmpty(mIlEmail.getEditText().getText())) {
                        mIlEmail.getEditText().setText(email);
                    }
                }
            }
        };
        getEmailTask.execute();
        return root;
    }

    /**
     * Called only after validation passes. The No button has no listener and just closes the
     * dialog; only Yes goes on to submitSignUp.
     */
    private void confirmEmailAddress() {
        ThemedAlertDialogBuilder alertDialog = new ThemedAlertDialogBuilder(getActivity());
        final CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();
        builder.append("Your email address was entered as: \n\n",
                new CustomTypefaceSpan("", TabStyle.regular));
        // This shows the trimmed text, the same text that validation checks and submitSignUp
        // sends.
        builder.append(mIlEmail.getEditText().getText().toString().trim() + "\n\n",
                new CustomTypefaceSpan("", TabStyle.bold));
        builder.append("Is this correct?",
                new CustomTypefaceSpan("", TabStyle.regular));

        alertDialog.setMessage(builder)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSignUp();
                    }
                })
                .setNegativeButton("No", null);
        alertDialog.show();
        // The sign-up-clicked event is logged as soon as the dialog appears, whichever button the
        // user then picks.
        HashMap<String,Object> analyticsParams = new HashMap<>();
        analyticsParams.put("view_source", viewSource);
        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.SIGN_UP_CLICKED, analyticsParams);
    }

    /**
     * Shows errorMessage under a fixed heading; a null message is joined into the string as
     * "null".
     */
    private void showSignUpError(String errorMessage) {
        // An answer that comes after the user left the screen has no activity to show it in.
        if (getActivity() == null) {
            return;
        }
        ThemedAlertDialogBuilder errorMessageBuilder = new ThemedAlertDialogBuilder(getActivity());
        CustomSpannableStringBuilder spannableTextBuilder = new CustomSpannableStringBuilder();
        spannableTextBuilder.append("Failed to sign up: \n\n",
                new CustomTypefaceSpan("", TabStyle.regular));
        spannableTextBuilder.append(errorMessage + "\n",
                new CustomTypefaceSpan("", TabStyle.regular));
        errorMessageBuilder.setMessage(spannableTextBuilder).setPositiveButton("OK", null);
        errorMessageBuilder.show();
    }

    /**
     * Posts a multipart form to "create_account" with the trimmed email and the password exactly
     * as typed, plus the current user's id as the "user_id" parameter.
     */
    public void submitSignUp() {
        // The button stays disabled while the request is in flight so it can't be sent twice; both
        // callbacks enable it again.
        mSignUpBtn.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Signing up...");
        progressDialog.show();

        // make request
        String email = mIlEmail.getEditText().getText().toString().trim();
        String password = mIlPassword.getEditText().getText().toString();
        MultipartBody.Builder formData = new MultipartBody.Builder().setType(MultipartBody.FORM);
        ApiRequest.addFormField(formData, "email", email);
        ApiRequest.addFormField(formData, "password", password);

        (new ApiRequest())
                .addParam("user_id", User.sharedUser().getUserId())
                .post("create_account", formData.build())
                .enqueue(new ApiRequest.ApiCallback() {
                    @Override
                    public void onFailure(ApiRequest.ApiResponse response) { // request failed
                        Log.d("SignUpFragment", "create account request failed");
                        // The spinner is dismissed before the error dialog opens so it doesn't
                        // stay on screen behind the error.
                        progressDialog.dismiss();
                        showSignUpError("Please try again later");
                        mSignUpBtn.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ApiRequest.ApiResponse response) {
                        // finished
                        progressDialog.dismiss();
                        // The response body is parsed into an account response, and its success
                        // flag decides between logging in and showing the server's error message.
                        SAPI.SapiAccountResponse accountResponse = SAPI.SapiAccountResponse.parseFrom(response.getBody());
                        if (accountResponse.success) {
                            // success - sign up
                            Log.v("SignUpFragment", "Create account success -- user_id: " + accountResponse.userId);
                            // The new account's user id is passed to login as a string, together
                            // with the session token.
                            User.sharedUser().login(accountResponse.userId.toString(), accountResponse.sessionToken);
                        } else {
                            Log.v("SignUpFragment", "Create account failed -- " + accountResponse.errorMessage);
                            showSignUpError(accountResponse.errorMessage);
                        }
                        mSignUpBtn.setEnabled(true);
                    }

                });
    }

    public void resetSignUpButton(){
        mSignUpBtn.setEnabled(true);
    }

    /**
     * Both fields are checked on every call so both errors can show at once, and a valid field has
     * its old error cleared with setError(null). Values are trimmed first; for example, a password
     * of "  abc12 " trims to "abc12", which has 5 characters and fails the minimum of 6.
     */
    public boolean validateInputs(){
        boolean valid = true;
        String email = mIlEmail.getEditText().getText().toString().trim();
        String password = mIlPassword.getEditText().getText().toString().trim();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mIlEmail.setError("Enter a valid email address");
            valid = false;
        }else{
            mIlEmail.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            mIlPassword.setError("Please choose a longer password");
            valid = false;
        }else{
            mIlPassword.setError(null);
        }
        return valid;
    }
}
